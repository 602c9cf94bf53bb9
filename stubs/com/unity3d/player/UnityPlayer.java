// Stand-in for Unity's UnityPlayer: only the static members WSGCMService reaches by reflection.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The Unity activity in front, or null. */
    public static Activity currentActivity;

    /** Every message sent to the game, as {object, method, message}, oldest first. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage(" + obj + ", " + method + ", " + message + ")");
        sent.add(new String[]{obj, method, message});
    }
}
