/*
 * Unity player activity. Each time it resumes or gets a new intent with extras, it logs the launch
 * option, reports a message id once through PnoteUtil, and starts push registration.
 */
package com.dorvalia.rtp3dmy;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvalia.rtp3d.WSGCMService;
import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
	public static  String TAG ="WSGCM";
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private boolean isReceiverRegistered;
	 @Override  
	    protected void onDestroy() {
	        super.onDestroy();  
	    }  
	 
	 
		@Override 
	    protected void onResume() {
	        super.onResume();
	        // Runs on every resume with the launch intent, so its extras are handled again each
	        // time, but for the mid, which is removed once counted.
	        retrieveIntent(getIntent());
	        registerReceiver();
	    }

		/**
		 * onNewIntent does not call setIntent, so the new intent's extras are handled here once,
		 * while onResume keeps reading the original launch intent.
		 */
		@Override
	 protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        retrieveIntent(intent);
	    }

		/**
		 * Intents without extras are ignored. Removing mid after sendMessageCounter stops a later
		 * resume on the same intent from counting it twice. The launch option is logged again and
		 * InitWGCMService runs again each time.
		 */
		private void retrieveIntent(Intent intent) {
	        Bundle bundle = intent.getExtras();
	        Log.i(TAG, "retrieveIntent: ");
	        if (bundle != null) {
	        	String launchOption=bundle.getString("launch");
	            Log.i(TAG, "Launch Option: " + launchOption );
	            String mid = bundle.getString("mid");
				Log.d(TAG,"mid : " + mid);
				if(mid!=null) {
					PnoteUtil.sendMessageCounter(getApplicationContext(), mid);
					intent.removeExtra("mid");
				}
	            registerReceiver();

	        	Log.i(TAG, "pre InitWGCMService");
	            WSGCMService.instance().InitWGCMService(this);
	        }
	    }
		private void registerReceiver(){
		}
	
	
}
