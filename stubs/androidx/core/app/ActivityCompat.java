// Stand-in for androidx's ActivityCompat: the two permission helpers channel.WechatV2 calls.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Calls the API 23 methods directly; androidx also serves older releases.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
