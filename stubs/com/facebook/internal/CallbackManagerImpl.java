// Stand-in for the Facebook SDK's CallbackManagerImpl: a map from request code to the latest callback for it.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        Login, Share, AppInvite, GameRequest;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** Replaces any callback already registered for requestCode. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /**
     * Registers facebookCallback for code on manager (ignored, with a log line, when manager is null).
     * A result whose data has an "error" extra gives onError; RESULT_OK gives onSuccess with
     * onOk.apply(data), or onCancel when that is null; any other result code gives onCancel.
     */
    public static <R> void register(CallbackManager manager, RequestCodeOffset code,
                                    FacebookCallback<R> facebookCallback, Function<Intent, R> onOk) {
        if (manager == null) {
            Log.w("FacebookStandIn", "registerCallback with a null CallbackManager: ignored");
            return;
        }
        if (!(manager instanceof CallbackManagerImpl)) {
            throw new FacebookException("not a CallbackManager of this stand-in");
        }
        ((CallbackManagerImpl) manager).registerCallback(code.toRequestCode(), (resultCode, data) -> {
            if (facebookCallback == null) {
                return true;
            }
            String error = data == null ? null : data.getStringExtra("error");
            R result = error == null && resultCode == Activity.RESULT_OK ? onOk.apply(data) : null;
            if (error != null) {
                facebookCallback.onError(new FacebookException(error));
            } else if (result != null) {
                facebookCallback.onSuccess(result);
            } else {
                facebookCallback.onCancel();
            }
            return true;
        });
    }

    /** Starts intent for result with code; logs instead of throwing when nothing can handle it. */
    public static void startForResult(Activity activity, Intent intent, RequestCodeOffset code) {
        try {
            activity.startActivityForResult(intent, code.toRequestCode());
        } catch (android.content.ActivityNotFoundException e) {
            Log.w("FacebookStandIn", "No activity for " + intent.getAction() + ": " + e.getMessage());
        }
    }
}
