/*
 * Turns each push message into a system notification, with "alert" as the text and sound, launch
 * and mid passed along. Messages with no alert or an empty one are ignored. No options are passed,
 * so a tap opens CustomUnityPlayerNativeActivity.
 */
package com.dorvalia.rtp3dmy;

import android.os.Bundle;

import com.dorvalia.rtp3d.WSGCMService;
import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {
    private static final String TAG = "WSGCM";
   @Override
    public void onMessageReceived(String from, Bundle data) {
        String content = data.getString("alert");
        String soundUri= data.getString("sound");
        String launchOption=data.getString("launch");
        String mid= data.getString("mid");

        if (!"".equals(content) && content != null) {
            WSGCMService.WS_generateNotification(this, content, launchOption,mid, soundUri, null);
        }
    }
}
