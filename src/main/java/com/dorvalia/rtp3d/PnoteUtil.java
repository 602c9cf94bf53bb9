package com.dorvalia.rtp3d;

import android.content.Context;
import android.util.Log;

import com.syvinia.api.Networking;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Push-server client. BASE_URL, APP_ID and API_VERSION come from SetGCMInfo_; each call posts a
 * form under BASE_URL off the main thread, so it may be called from the main thread.
 */
public class PnoteUtil {
    private static final String TAG = "WSGCM";
    private static final int TIMEOUT = 15000;

    public static String BASE_URL;
    public static String APP_ID;
    public static String API_VERSION;
    public static String GUID;
    public static String SERVERID;
    public static String RegistrationId;
    /**
     * Set when a new token arrives; cleared once the push server has accepted the registration.
     */
    public static boolean needReg;

    public static void registDevice(Context context, String token) {
        HashMap<String, String> form = baseForm();
        form.put("guid", GUID);
        form.put("server_id", SERVERID);
        form.put("token", token);
        post("/register", form, new Networking.Callback() {
            @Override
            public void onResponse(String rtn) {
                if ("1".equals(statusOf(rtn))) {
                    needReg = false;
                    Log.i(TAG, "registDevice done");
                } else {
                    Log.i(TAG, "registDevice failed: " + rtn);
                }
            }
        });
    }

    public static void unregistDevice(Context context, String token) {
        HashMap<String, String> form = baseForm();
        form.put("token", token);
        post("/unregister", form, null);
    }

    /**
     * Sends a message from this device's GUID to the player "to".
     */
    public static void sendMessage(Context context, String title, String content, String to, String type) {
        HashMap<String, String> form = baseForm();
        form.put("guid", GUID);
        form.put("to", to);
        form.put("title", title);
        form.put("content", content);
        form.put("type", type);
        post("/send", form, null);
    }

    /**
     * Reports that the message with this id was opened.
     */
    public static void sendMessageCounter(Context context, String mid) {
        HashMap<String, String> form = baseForm();
        form.put("mid", mid);
        post("/counter", form, null);
    }

    private static HashMap<String, String> baseForm() {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("app_id", APP_ID);
        form.put("api_version", API_VERSION);
        return form;
    }

    private static String statusOf(String rtn) {
        try {
            return new JSONObject(rtn).optString("status");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts off the main thread; the reply ("" on any failure) reaches reply.
     */
    private static void post(final String path, final HashMap<String, String> form, final Networking.Callback reply) {
        new Networking().execute(BASE_URL + path, form, TIMEOUT, new Networking.Callback() {
            @Override
            public void onResponse(String rtn) {
                Log.i(TAG, path + " : " + rtn);
                if (reply != null) {
                    reply.onResponse(rtn);
                }
            }
        });
    }
}
