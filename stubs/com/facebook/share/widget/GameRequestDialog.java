// Stand-in for the Facebook SDK's GameRequestDialog: show starts a "com.facebook.GAME_REQUEST" activity for the GameRequest request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();
    /** Content of the latest show; a successful result is built from it. */
    private static volatile GameRequestContent lastShown;
    private final Activity activity;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(GameRequestContent content) {
        lastShown = content;
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra("message", content.getMessage())
                .putExtra("to", content.getTo());
        CallbackManagerImpl.startForResult(activity, intent, RequestCodeOffset.GameRequest);
    }

    /** RESULT_OK gives request id "request-<n>" and the recipients split from the shown content's "to". */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // The returned data is never read, unlike the SDK, which takes the id and recipients from
        // the reply. Here the id comes from a process-wide counter and the recipients from the
        // last shown "to", so "a, ,b" gives [a, b].
        CallbackManagerImpl.register(callbackManager, RequestCodeOffset.GameRequest, callback, data -> {
            List<String> recipients = new ArrayList<>();
            GameRequestContent content = lastShown;
            if (content != null && content.getTo() != null) {
                for (String id : content.getTo().split(",")) {
                    if (!id.trim().isEmpty()) {
                        recipients.add(id.trim());
                    }
                }
            }
            return new Result("request-" + REQUEST_IDS.incrementAndGet(), recipients);
        });
    }
}
