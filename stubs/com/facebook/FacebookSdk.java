// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context once initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** Null until sdkInitialize has run. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
