/*
 * Handles the alarm set by WS_scheduleNotification. If Unity is in front it gets the scheduled
 * data directly. Otherwise a notification is posted with the subtitle as text and the whole extras
 * bundle as options, so its tap target and data come from the schedule call.
 */
package com.dorvalia.rtp3dmy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvalia.rtp3d.WSGCMService;

public class AlarmManagerRecv extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 101;
    static final String TAG = "WSGCM";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Log.i(TAG,"Recieved broadcast. ");
        if(!WSGCMService.instance().WS_receivedNotification(extras.getString("data"))){
            Log.i(TAG,"Recieved broadcast. I:" + extras.getString("subtitle"));
            WSGCMService.WS_generateNotification(context,extras.getString("subtitle"),null,null,null,extras);
        }else{
            Log.i(TAG," notification got while running");
        }
    }


}
