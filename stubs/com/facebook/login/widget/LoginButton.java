// Stand-in for the Facebook SDK's LoginButton: a Button whose click starts the LoginManager login.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginButton extends Button {
    private String[] readPermissions = new String[0];
    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions == null ? new String[0] : permissions.clone();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /** Runs any click listener, then logs in from the fragment's activity or this view's Activity. */
    @Override
    public boolean performClick() {
        super.performClick();
        // Starts a login on every click, where the SDK's button, when someone is already logged
        // in, offers to log out instead.
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (activity == null) {
            activity = findActivity(getContext());
        }
        if (activity == null) {
            Log.w("FacebookStandIn", "LoginButton: no Activity to start the login from");
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
