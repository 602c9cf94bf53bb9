package com.dorvalia.rtp3d;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity  {

    private boolean isReceiverRegistered;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    static public String TAG = "WSGCM";


    @Override
    protected void onDestroy () {
        super.onDestroy ();
    }

    // If the activity is already running and is launched again (e.g. from a local notification)
    // the original activity receives an intent using onNewIntent()
    @Override
    protected  void onResume() {
        super.onResume();
        // onNewIntent does not call setIntent, so getIntent() keeps returning the launch intent.
        // Its extras are processed again on every resume; the message counter is sent once, as
        // its mid is removed then.
        retrieveIntent(getIntent());
        registerReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        retrieveIntent(intent);
    }

    private void retrieveIntent(Intent intent){

        Bundle extras = intent.getExtras();
        Log.i(TAG, "retrieveIntent: ");

        if(extras != null) {
            String launch = extras.getString("launch");
            Log.i(TAG, "Launch Option: " + launch);
            String mid = extras.getString("mid");
            Log.d(TAG, "mid : " + mid);

            // The counter is sent only when the extras carry a mid. Launches without a message id
            // skip it.
            if( mid != null ) {
                PnoteUtil.sendMessageCounter(getApplicationContext(), mid);
                intent.removeExtra("mid");
            }

            registerReceiver();
            Log.i(TAG, "pre InitWGCMService");
            // Service init runs only when the intent has extras. A launch with no extras never
            // reaches it from here.
            WSGCMService.instance().InitWGCMService(this);
        }
    }

    // Receiver registration is currently a no-op.
    private void registerReceiver(){}

}
