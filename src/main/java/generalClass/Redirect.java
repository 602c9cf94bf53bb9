/*
 * Handles screen changes and a confirm dialog, always using the context GameSDK currently holds,
 * so GameSDK.setContext must run first. Activities are started from that context, with a new-task
 * flag when it is not an Activity. Leaving the login screen finishes the current activity only
 * when it belongs to the login SDK.
 */
package generalClass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * 页面导向与提示框
 *
 * @package generalClass
 */
public class Redirect {

    public interface Callback {
        void next();
    }

    private Context getContext() {
        return GameSDK.getInstance().getContext();
    }

    // ---------- 提示框: 确定后执行 callback ----------
    public void promptAlert(String message, final Callback callback) {
        // Back and outside touches cannot dismiss the dialog; only OK runs callback, and Cancel
        // just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.next();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void redirectToNormalActivity(Class<?> cls) {
        redirectToNormalActivity(cls, null);
    }

    public void redirectToNormalActivity(Class<?> cls, String from) {
        Intent intent = new Intent(getContext(), cls);
        if (from != null) {
            intent.putExtra("from", from);
        }
        // Android refuses to start an activity from a context that is not an Activity unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * Leaves the SDK screen (an activity of the login SDK) back to the game; a game activity is left
     * open.
     */
    public void redirectToLibraryGameActivity(Boolean flag) {
        Activity activity = GameSDK.getInstance().getActivity();
        // Matches on the activity's toString, which holds its class name, so any activity in a
        // package containing "loginsdk" is finished; flag false or a non-Activity context does
        // nothing.
        if (flag && activity != null && activity.toString().contains("loginsdk")) {
            activity.finish();
        }
    }

    public void redirectToFragment(Fragment fragment, int containerId, String tag) {
        GameSDK.getInstance().getActivity().getFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
