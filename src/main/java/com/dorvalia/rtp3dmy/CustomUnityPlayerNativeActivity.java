/*
 * Player activity that notifications open by default. Each resume or new intent with extras logs
 * the launch option, reports a message id once through PnoteUtil, and starts push registration.
 */
package com.dorvalia.rtp3dmy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvalia.rtp3d.WSGCMService;
import com.unity3d.player.UnityPlayerNativeActivity;

public class CustomUnityPlayerNativeActivity extends UnityPlayerNativeActivity {
	 @Override  
	    protected void onDestroy() {
	        super.onDestroy();  
	    }  
	 
	 
		@Override 
	    protected void onResume() {
	        super.onResume();
	        // Re-reads the launch intent on every resume. An intent delivered to onNewIntent does
	        // not replace getIntent. A mid is removed once counted.
	        retrieveIntent(getIntent());
	    }

		@Override
	 protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        retrieveIntent(intent);
	    }

		/**
		 * Runs InitWGCMService on every call with extras, so the Play Services check and the
		 * service start repeat on each resume of such an intent.
		 */
		private void retrieveIntent(Intent intent) {
	        Bundle bundle = intent.getExtras();
	        if (bundle != null) {
	            String launchOption=bundle.getString("launch");
	            Log.i(WSGCMService.TAG, "Launch Option: " + launchOption );

	            String mid = bundle.getString("mid");
				Log.i(WSGCMService.TAG, "mid : " + mid);
				if(mid!=null) {
					PnoteUtil.sendMessageCounter(getApplicationContext(), mid);
					intent.removeExtra("mid");
				}

	        	Log.i(WSGCMService.TAG, "pre InitWGCMService");
	            WSGCMService.instance().InitWGCMService(this);
	        }
	}
	
}
