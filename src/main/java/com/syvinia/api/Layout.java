/*
 * Two UI helpers for Api: a retry dialog that closes only through its single button, which runs
 * the given action, and a long toast that shows a status and message with labels fetched from
 * GameSDK.
 */
package com.syvinia.api;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import generalClass.GameSDK;

public class Layout {
    public static void renderReConnectBox(Context context, final Api.Action action){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("連線失敗");
        builder.setMessage("請重新連線或退出");
        // Not cancelable, so back or an outside tap cannot dismiss it; pressing the button
        // dismisses it and runs the action.
        builder.setCancelable(false);
        builder.setPositiveButton("連線", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                action.perform();
            }
        });
        builder.show();
    }

    public static void showErrorMessage(Context context, String status, String errMsg){
        // For example, status "0" and errMsg "bad" show the status label, ":0", two spaces, the
        // message label, then ":  bad".
        Toast.makeText(
                context,
                GameSDK.getInstance().getMessage("status") + ":" + status + "  " + GameSDK.getInstance().getMessage("message") + ":  " + errMsg,
                Toast.LENGTH_LONG
        ).show();
    }
}
