/*
 * Turns an incoming GCM message into a notification through WSGCMService, reading alert, sound,
 * launch and mid from its data.
 */
package com.dorvalia.rtp3d;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {


    private static final String TAG = "WSGCM";




    @Override
    public void onMessageReceived(String from, Bundle data) {
        String alert = data.getString("alert");
        String sound = data.getString("sound");
        String launch = data.getString("launch");
        String mid = data.getString("mid");

        // A null or empty alert marks a data-only message, which returns without posting anything.
        if ("".equals(alert) || alert == null) {
            // not generating notification when data message sent . 

            return;
        }
        WSGCMService.WS_generateNotification(this, alert, launch, mid, sound, null);

    }
	

}
