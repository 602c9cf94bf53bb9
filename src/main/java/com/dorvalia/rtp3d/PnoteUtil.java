package com.dorvalia.rtp3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvinia.api.Networking;

import generalClass.MgoConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Push-server client. BASE_URL, APP_ID and API_VERSION come from SetGCMInfo_, kept in the app's
 * preferences for a process that starts without it; each call posts a form under BASE_URL off the
 * main thread, so it may be called from the main thread.
 */
public class PnoteUtil {
    private static final String TAG = "WSGCM";
    private static final String PREFS = "PnoteUtil";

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

    /**
     * Keeps the push server that SetGCMInfo_ set, for a launch from a notification tap in a new
     * process, before the game sets it again.
     */
    public static void keepServer(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("BASE_URL", BASE_URL)
                .putString("APP_ID", APP_ID).putString("API_VERSION", API_VERSION).commit();
    }

    public static void registDevice(Context context, String token) {
        HashMap<String, String> form = baseForm(context);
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
        HashMap<String, String> form = baseForm(context);
        form.put("token", token);
        post("/unregister", form, null);
    }

    /**
     * Sends a message from this device's GUID to the player "to".
     */
    public static void sendMessage(Context context, String title, String content, String to, String type) {
        HashMap<String, String> form = baseForm(context);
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
        HashMap<String, String> form = baseForm(context);
        form.put("mid", mid);
        post("/counter", form, null);
    }

    private static HashMap<String, String> baseForm(Context context) {
        if (BASE_URL == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            BASE_URL = prefs.getString("BASE_URL", null);
            APP_ID = prefs.getString("APP_ID", null);
            API_VERSION = prefs.getString("API_VERSION", null);
        }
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
        new Networking().execute(BASE_URL + path, form, MgoConfig.timeout, new Networking.Callback() {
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
