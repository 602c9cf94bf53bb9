// Stand-in for the Facebook SDK's ShareDialog: show starts a "com.facebook.SHARE" activity for the Share request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    /** Content of the latest show (any instance); a successful result is built from it. */
    private static volatile Object lastShown;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * True for any type here; the SDK's canShow checks that some dialog mode can show that content
     * type.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra("contentUrl", str(content.getContentUrl()))
                .putExtra("contentTitle", content.getContentTitle())
                .putExtra("contentDescription", content.getContentDescription())
                .putExtra("imageUrl", str(content.getImageUrl()));
        start(content, intent);
    }

    public void show(SharePhotoContent content) {
        start(content, new Intent(ACTION_SHARE).putExtra("photoCount", content.getPhotos().size()));
    }

    /** RESULT_OK gives a Result whose post id is the shown link's url ("photos:<count>" for photos). */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The reply data is never read here, where the SDK takes the post id from the reply.
        CallbackManagerImpl.register(callbackManager, RequestCodeOffset.Share, callback, data -> {
            Object content = lastShown;
            if (content instanceof ShareLinkContent) {
                return new Sharer.Result(str(((ShareLinkContent) content).getContentUrl()));
            }
            if (content instanceof SharePhotoContent) {
                return new Sharer.Result("photos:" + ((SharePhotoContent) content).getPhotos().size());
            }
            return new Sharer.Result(null);
        });
    }

    private void start(Object content, Intent intent) {
        lastShown = content;
        CallbackManagerImpl.startForResult(activity, intent, RequestCodeOffset.Share);
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}
