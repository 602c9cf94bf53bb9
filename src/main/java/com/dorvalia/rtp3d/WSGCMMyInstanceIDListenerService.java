package com.dorvalia.rtp3d;

import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

public class WSGCMMyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
    // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
       Intent intent = new Intent(this, WSGCMRegistrationIntentService.class);
        // Server registration and topic subscription run in the intent service. The token fetched
        // below only feeds AppsFlyer uninstall tracking.
        startService(intent);

        String _token = null;
        InstanceID _instanceID = null;

        _instanceID = InstanceID.getInstance(getApplicationContext());
        try
        {
            // getToken may block on the network and may throw. The Throwable catch only logs, so a
            // failure here leaves the intent service started above unaffected.
            _token = _instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            //Check if token is available here , so as to avoid sending token to AF, when getToken() fails.
            if (_token != null)
            {
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), _token);
            }
        }
        catch (Throwable th)
        {
            Log.e("MyInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", th);
        }
    }
}
