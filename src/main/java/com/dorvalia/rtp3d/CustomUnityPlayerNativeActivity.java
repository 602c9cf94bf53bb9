package com.dorvalia.rtp3d;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class CustomUnityPlayerNativeActivity extends UnityPlayerNativeActivity {



    @Override
    protected void onDestroy () {
        super.onDestroy ();
    }

    // If the activity is already running and is launched again (e.g. from a local notification)
    // the original activity receives an intent using onNewIntent()
    @Override
    protected  void onResume() {
        super.onResume();
        // getIntent() stays the original launch intent because onNewIntent does not replace it.
        // Its extras are handled again on each resume, but for the mid, removed once counted.
        retrieveIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        retrieveIntent(intent);
    }

    private void retrieveIntent(Intent intent){

        Bundle extras = intent.getExtras();


        if(extras != null) {
            String launch = extras.getString("launch");
            Log.i("WSGCM", "Launch Option: " + launch);

            String mid = extras.getString("mid");
            Log.i("WSGCM", "mid : " + mid);
            // Only intents carrying a mid are counted. Service init below still runs for any
            // intent with extras.
            if( mid != null) {
                PnoteUtil.sendMessageCounter(getApplicationContext(), mid);
                intent.removeExtra("mid");
            }

            Log.i(WSGCMService.TAG, "pre InitWGCMService");
            WSGCMService.instance().InitWGCMService(this);
        }
    }

}
