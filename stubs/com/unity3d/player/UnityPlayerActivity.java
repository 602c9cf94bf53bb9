// Stand-in for Unity's UnityPlayerActivity: an Activity that keeps UnityPlayer.currentActivity up to date.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no game; Unity's activity creates a UnityPlayer view as its content.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
        super.onDestroy();
    }
}
