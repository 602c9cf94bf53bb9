/*
 * Receives a broadcast whose extras hold a "data" and a "subtitle" string, and posts a
 * notification from the subtitle only when WSGCMService's WS_receivedNotification returns false
 * for the data.
 */
package com.dorvalia.rtp3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmManagerRecv extends BroadcastReceiver{
	public static final int NOTIFICATION_ID = 101;
	static final String TAG = "WSGCM";
	@Override
	
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.i(TAG, "Recieved broadcast. ");
		
		if (WSGCMService.instance().WS_receivedNotification(bundle.getString("data")) == true) {
			Log.i(TAG, " notification got while running");
			
		} else {
		
			Log.i(TAG, "Recieved broadcast. I:" + bundle.getString("subtitle"));
			// The whole bundle goes along, while launch, mid and sound are passed as null.
			WSGCMService.WS_generateNotification(context, bundle.getString("subtitle"), null, null, null, bundle);
		}

	}
	
	

}
