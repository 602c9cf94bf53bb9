package com.dorvalia.rtp3d;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class WSGCMRegistrationIntentService extends IntentService {

    private static final String TAG = "WSGCM";

    /**
     * Each entry is subscribed as "/topics/" plus its name.
     */
    private static final String[] TOPICS = {"global"};

    public static final String REGISTRATION_COMPLETE = "WSGCMregistrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "WSGCMsentTokenToServer";

    public WSGCMRegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
        Log.i(TAG, "WSGCMRegistrationIntentService start ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, so the blocking token call is allowed
        // here. Any exception, including IOException from subscribe, is only logged. Server
        // registration may already have run when the subscription fails.
        try {

                // Initially this call goes out to the network to retrieve the tokens
                InstanceID instanceID = InstanceID.getInstance(this);
                String senderId = "YOUR_GCM_SENDER_ID";
                String token = instanceID.getToken(senderId,
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);

        } catch (Exception e) {
            Log.i(TAG, "Failed to complete token refresh", e);
            e.printStackTrace();
        }
    }
    /**
     * Stores the registration token and registers it with the game server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Regist_ is not given the token as an argument. The token reaches it only through these
        // static fields, so they are set first.
        PnoteUtil.needReg = true;
        PnoteUtil.RegistrationId = token;
       WSGCMService.instance().Regist_(PnoteUtil.GUID,PnoteUtil.SERVERID);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException  {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
