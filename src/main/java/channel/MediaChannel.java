/*
 * Base class for share channels whose hooks are all empty methods, so a subclass such as
 * MGOFacebook overrides only the channels it supports and calls to the others do nothing.
 */
package channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.share.model.ShareLinkContent;

import java.util.HashMap;

import unity_plugin.FacebookPlugin;
import unity_plugin.FacebookSharePlugin;
import unity_plugin.LineSharePlugin;
import unity_plugin.WechatSharePlugin;

abstract class MediaChannel {

    public void shareToFriends(Activity activity, ShareLinkContent content, FacebookSharePlugin fp){}

    public void shareToFriends(Context context, HashMap<String, String> args, WechatSharePlugin wp){}

    public void shareToFriends(Context context, HashMap<String, String> args, LineSharePlugin lp){}

    public void shareImage(Context context, Bitmap image,FacebookPlugin.share callback){}
}
