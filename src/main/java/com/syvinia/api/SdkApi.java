package com.syvinia.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds the forms of the SDK API actions; Api.call sends them.
 */
public class SdkApi {

    /**
     * The event log form; detail travels as JSON text.
     */
    public static HashMap<String, String> log(Context context, String accessToken, String app_id, int event_id, String event_desc, String event_comment, JSONObject detail) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "log");
        param.put("access_token", accessToken);
        param.put("app_id", app_id);
        param.put("event_id", String.valueOf(event_id));
        param.put("event_desc", event_desc);
        param.put("event_comment", event_comment);
        param.put("detail", detail == null ? "{}" : detail.toString());
        return param;
    }
}
