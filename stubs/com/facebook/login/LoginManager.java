// Stand-in for the Facebook SDK's LoginManager: starts a "com.facebook.LOGIN" activity for the Login request code.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** On RESULT_OK the login succeeds with the current AccessToken; without one it is cancelled. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.register(callbackManager, RequestCodeOffset.Login, callback, data -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            return token == null ? null : new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The SDK opens its own login activity or browser tab; this starts whatever activity
        // answers the com.facebook.LOGIN action and only logs when none does.
        CallbackManagerImpl.startForResult(activity, loginIntent(permissions), RequestCodeOffset.Login);
    }

    static Intent loginIntent(Collection<String> permissions) {
        ArrayList<String> list = permissions == null ? new ArrayList<>() : new ArrayList<>(permissions);
        return new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", list);
    }
}
