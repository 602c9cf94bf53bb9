/*
 * Reacts to an instance ID token refresh by starting the registration service, then fetches the
 * current token itself and passes it to AppsFlyer as its uninstall token; a failed fetch is only
 * logged.
 */
package com.dorvalia.rtp3dmy;

import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Used to receive GCM token events.
 */
public class WSGCMMyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Calls {@link WSGCMRegistrationIntentService} to handle the refresh and passes the
     * refreshed token to AppsFlyer.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, WSGCMRegistrationIntentService.class);
        // The service runs on its own and does its own token fetch, so this method does not wait
        // for it.
        startService(intent);
        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        try {
            // Uses the same sender string and "GCM" scope as the registration service.
            String refreshedToken = instanceID.getToken("718055681725", "GCM", null);
            // A null token is not passed to AppsFlyer.
            if(null != refreshedToken) {
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
            }
        } catch (Throwable throwable) {
            // Catching Throwable means any failure from getToken or AppsFlyer ends in a log entry.
            Log.e("MyInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", throwable);
        }
    }
}
