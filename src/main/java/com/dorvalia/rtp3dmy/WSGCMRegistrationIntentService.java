package com.dorvalia.rtp3dmy;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * IntentService responsible for registering the device for GCM messages. Upon startup, and when GCM
 * returns a new token, it sends the new token to a server for later push messages.
 */
public class WSGCMRegistrationIntentService extends IntentService {

    /**
     * Constants for identify token are sent to the server successfully.
     */
    public static final String SENT_TOKEN_TO_SERVER = "WSGCMsentTokenToServer";

    /**
     * A registration complete flag to send the "registration complete" message.
     */
    public static final String REGISTRATION_COMPLETE = "WSGCMregistrationComplete";

    /**
     * Constant for TAG.
     */
    private static final String TAG = "WSGCM";

    public WSGCMRegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
        Log.i(TAG, "WSGCMRegistrationIntentService start ");
    }

    /**
     * Method handling intent.
     * @param intent Android.content.Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the worker thread, so the blocking token fetch stays off the main thread.
        // Any exception skips the remaining steps, including topic subscription.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Same literal and scope as in WSGCMMyInstanceIDListenerService, so both request the
            // same token.
            String token = instanceID.getToken("718055681725", "GCM", null);

            // Sending registration token to our server
            sendRegistrationToServer(token);

            // Subscribe  to topic channels.
            subscribeTopics(token);
        } catch (Exception e) {
            // Failures are only logged, and nothing in this class retries.
            Log.i(TAG, "Failed to complete token refresh", e);
            e.printStackTrace();
        }

    }

    /**
     * Stores the registration token and registers it with the server.
     * @param token GCM token
     */
    private void sendRegistrationToServer(String token) {
        PnoteUtil.needReg = true;
        PnoteUtil.RegistrationId = token;
        WSGCMService.instance().Regist_(PnoteUtil.GUID,PnoteUtil.SERVERID);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each entry becomes a path such as "/topics/global". An empty TOPICS subscribes to
            // nothing.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Constant of TOPICS to subscribe.
     */
    private static final String[] TOPICS = {"global"};

}
