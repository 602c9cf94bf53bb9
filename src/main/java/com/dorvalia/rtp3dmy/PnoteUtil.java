package com.dorvalia.rtp3dmy;

import android.content.Context;

/**
 * This package's push-server client: the fields and calls of com.dorvalia.rtp3d.PnoteUtil, with
 * sendMessage in the order that this package's callers give.
 */
public class PnoteUtil extends com.dorvalia.rtp3d.PnoteUtil {

    public static void sendMessage(Context context, String to, String title, String content, String type) {
        com.dorvalia.rtp3d.PnoteUtil.sendMessage(context, title, content, to, type);
    }
}
