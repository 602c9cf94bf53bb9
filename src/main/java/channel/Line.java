/*
 * Shares text through LINE: when the LINE package is installed, it opens LINE's plain-text send
 * screen and reports the share to Appsflyer; otherwise it shows a long toast.
 */
package channel;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

import statistic.Appsflyer;

import unity_plugin.LineSharePlugin;

/**
 * Shares text to the LINE app, once it is found installed.
 */
public class Line extends MediaChannel {
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    /**
     * Sends the "text" argument to LINE's share screen.
     */
    @Override
    public void shareToFriends(Context context, HashMap<String, String> args, LineSharePlugin lp) {
        String text = args.get("text");
        if (WechatV2.isInstallApp(context, LINE_PACKAGE)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(LINE_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Without this flag, startActivity from a context that is not an Activity throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Runs right after the screen opens, so it records the attempt, not a finished share.
            Appsflyer.getInstance().share(context, "line", text, "1", "");
        } else {
            Toast.makeText(context, "您需要安裝LINE客戶端", Toast.LENGTH_LONG).show();
        }
    }
}
