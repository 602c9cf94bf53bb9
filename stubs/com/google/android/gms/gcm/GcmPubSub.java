// Stand-in for Play services' GcmPubSub: records topic subscriptions per token in memory.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private static final Map<String, List<String>> TOPICS = new HashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IOException("No registration token");
        }
        synchronized (TOPICS) {
            List<String> list = TOPICS.computeIfAbsent(registrationToken, k -> new ArrayList<>());
            if (!list.contains(topic)) {
                list.add(topic);
            }
        }
    }

    /** Topics subscribed for this token so far, in order (a copy; empty if none). */
    public static List<String> topics(String registrationToken) {
        synchronized (TOPICS) {
            List<String> list = TOPICS.get(registrationToken);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }
}
