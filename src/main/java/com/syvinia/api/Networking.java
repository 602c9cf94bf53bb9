/*
 * Each execute call starts its own thread, which runs post and then delivers the reply. post
 * URL-encodes the form into a UTF-8 body and sends it with the given timeout on both connect and
 * read. It then joins the reply's lines with their line breaks dropped, and callers never see an
 * exception.
 */
package com.syvinia.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import generalClass.LogCatDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form on a worker thread. The reply, "" on any failure or a non-200 status, reaches the
 * callback on the main thread; in test mode it stays on the worker thread, because Api.debug
 * blocks the calling thread until the reply.
 */
public class Networking {

    /**
     * Receives "" both on failure and on an empty 200 body, so the two cannot be told apart.
     */
    public interface Callback {
        void onResponse(String rtn);
    }

    public void execute(final String url, final HashMap<String, String> form, final int timeout, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String rtn = post(url, form, timeout);
                if (LogCatDebug.isTestMode()) {
                    callback.onResponse(rtn);
                } else {
                    // Under Robolectric this runnable waits in the main looper's queue until the
                    // looper is idled, as Host.idleUntil does.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(rtn);
                        }
                    });
                }
            }
        }).start();
    }

    private String post(String url, HashMap<String, String> form, int timeout) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Fields follow HashMap order, so their order in the body varies: {"a": "x y", "b":
            // null} gives "a=x+y&b=" or "b=&a=x+y".
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                // A null value is sent empty.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append("=");
                body.append(URLEncoder.encode(value, "UTF-8"));
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection takes milliseconds; the read timeout applies to each wait for
            // data, not to the whole reply.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body.toString());
            writer.flush();
            writer.close();

            // Any status other than 200 gives "" without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine strips line endings, so a body of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
        } catch (Exception e) {
            Log.d("DEBUG_MSG", "Networking : " + e.toString());
            return "";
        } finally {
            // Runs on the early "" returns as well, so an opened connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }
}
