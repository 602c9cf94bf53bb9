// Stand-in for the Facebook SDK's GraphRequest: an HTTP call to System.getProperty("graph.url") + graphPath.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Runs the call on a new thread; the callback gets the response on the main thread. */
    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
            }
        }, "GraphRequest").start();
    }

    @SuppressWarnings("deprecation")
    private GraphResponse execute() {
        // The SDK sends to its Graph API host; here the base comes from this system property, and
        // without it the call fails at once with an error response.
        String base = System.getProperty("graph.url");
        if (base == null) {
            return new GraphResponse(0, null, null, "System property graph.url is not set");
        }
        StringBuilder url = new StringBuilder(base).append(graphPath == null ? "" : graphPath);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // Parameters go in the query string for every method, POST included, unlike the
                // SDK, which sends POST parameters in the request body.
                appendQuery(url, key, String.valueOf(parameters.get(key)));
            }
        }
        if (accessToken != null && accessToken.getToken() != null) {
            appendQuery(url, "access_token", accessToken.getToken());
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setRequestMethod(httpMethod.name());
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readAll(in);
            JSONObject json = null;
            try {
                json = new JSONObject(body);
            } catch (Exception notAnObject) {
                // left null
            }
            return new GraphResponse(code, body, json, code >= 400 ? "HTTP " + code : null);
        } catch (Exception e) {
            return new GraphResponse(0, null, null, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void appendQuery(StringBuilder url, String key, String value) {
        try {
            url.append(url.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
