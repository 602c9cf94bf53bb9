// Stand-in for the Facebook SDK's AppInviteDialog: show starts a "com.facebook.APP_INVITE" activity for the AppInvite request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    /** Content of the latest show; a successful result is built from it. */
    private static volatile AppInviteContent lastShown;

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        /** Holds "applinkUrl": the link of the invite that was shown. */
        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        lastShown = content;
        Intent intent = new Intent(ACTION_APP_INVITE).putExtra("applinkUrl", content.getApplinkUrl());
        CallbackManagerImpl.startForResult(activity, intent, RequestCodeOffset.AppInvite);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.register(callbackManager, RequestCodeOffset.AppInvite, callback, data -> {
            Bundle bundle = new Bundle();
            AppInviteContent content = lastShown;
            bundle.putString("applinkUrl", content == null ? null : content.getApplinkUrl());
            return new Result(bundle);
        });
    }
}
