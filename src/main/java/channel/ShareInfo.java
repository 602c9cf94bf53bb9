/*
 * Holds the data for one share request (platform key, text, URLs, thumbnail and per-platform
 * callback plugins) and sends it to the channel that the platform key selects. Callers fill the
 * fields through the setters and then call shareToFriends or shareImage. The platform string "fb",
 * "line" or "wechat" picks the branch, and any other value does nothing. The content builders read
 * the "share" section of the SDK settings JSON, keyed by platform. These settings decide whether
 * server-supplied values replace the caller's text and URLs. The getters and setters only store
 * values and check nothing.
 */
package channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

import generalClass.GameSDK;

import icf.tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unity_plugin.FacebookPlugin;
import unity_plugin.FacebookSharePlugin;
import unity_plugin.LineSharePlugin;
import unity_plugin.WechatSharePlugin;

public class ShareInfo {
    /**
     * Must be set before shareImage or shareToFriends is called, because switching on a null
     * String throws NullPointerException. It is also the key looked up under "share" in the
     * settings.
     */
    private String platform;
    private String useServerData;
    private FacebookSharePlugin facebookSharePlugin;
    private LineSharePlugin lineSharePlugin;
    private WechatSharePlugin wechatSharePlugin;

    private Bitmap thumbNail;   //share's image (for fb)
    private String imageUrl;    //share's imageUrl
    private String content;
    private String contentUrl;      //share's Url
    /**
     * For "fb" in shareToFriends this is cast to Activity, so it must be an Activity there.
     */
    private Context context;
    private String title;
    private Boolean forceServer=false;

    public FacebookSharePlugin getFacebookSharePlugin() {
        return facebookSharePlugin;
    }

    public void setFacebookSharePlugin(FacebookSharePlugin mFacebookSharePlugin) {
        this.facebookSharePlugin = mFacebookSharePlugin;
    }

    public LineSharePlugin getLineSharePlugin() {
        return lineSharePlugin;
    }

    public void setLineSharePlugin(LineSharePlugin lineSharePlugin) {
        this.lineSharePlugin = lineSharePlugin;
    }

    public WechatSharePlugin getWechatSharePlugin() {
        return wechatSharePlugin;
    }

    public void setWechatSharePlugin(WechatSharePlugin wechatSharePlugin) {
        this.wechatSharePlugin = wechatSharePlugin;
    }

    public void setThumbNail(Bitmap mThumbNail){
        this.thumbNail = mThumbNail;
    }

    public Bitmap getThumbNail(){
        return thumbNail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUseServerData() {
        return useServerData;
    }

    public void setUseServerData(String useServerData) {
        this.useServerData = useServerData;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Every settings lookup and Facebook call goes through this shared singleton rather than a
     * stored reference.
     */
    public GameSDK getGameSDK(){
        return GameSDK.getInstance();
    }

    public JSONObject getSetting(){
        return getGameSDK().getMgoConfig().getSettings();
    }

    /**
     * Reads settings.share.<channel>.<tag>. A missing level throws JSONException, which is printed
     * and leaves the empty string. For example, with no share.line.extra entry,
     * getShareConfig("line","extra") returns "".
     */
    public String getShareConfig(String channel, String tag){
        JSONObject settings = getSetting();
        String result = "";
        try {
            result = settings.getJSONObject("share").getJSONObject(channel).getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the same path as a boolean and returns defaultValue, without logging, when any level
     * is missing or the value can't be read as a boolean. For example, with no share.fb object,
     * getShareConfig("fb","forceServer",true) returns true.
     */
    public Boolean getShareConfig(String channel, String tag, Boolean defaultValue){
        JSONObject settings = getSetting();
        Boolean bl = defaultValue;
        try {
            bl = settings.getJSONObject("share").getJSONObject(channel).getBoolean(tag);
        } catch (JSONException e) {
        }
        return bl;
    }

    /**
     * Only "fb" is handled, passing the stored thumbnail and the callback to the Facebook wrapper.
     * For any other platform the callback is not invoked here.
     */
    public void shareImage(FacebookPlugin.share callback){
        switch (getPlatform()){
            case "fb":
                tools.debugLog("ShareInfo shareImage getThumbNail:"+getThumbNail());
                getGameSDK().getMGOFacebook().shareImage(getContext(),getThumbNail(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Each branch builds its payload with the matching builder below and hands it over together
     * with that platform's stored plugin. Line and WechatV2 channels are created anew on every
     * call.
     */
    public void shareToFriends(){
        switch (getPlatform()){
            case "fb":
                // Requires the stored context to be an Activity, or the cast throws
                // ClassCastException.
                getGameSDK().getMGOFacebook().shareToFriends((Activity)getContext(), getShareFBContent(),getFacebookSharePlugin());
                break;
            case "line":
                MediaChannel mline = new Line();
                HashMap<String, String> params = getShareLineContent();
                mline.shareToFriends(getContext(),params,getLineSharePlugin());
                break;
            case "wechat":
                Log.d("DEBUG_MSG", "wechat shareToFriends");
                MediaChannel mwechat = new WechatV2();
                HashMap<String,String> wechatParams = getShareWechatContent();
                mwechat.shareToFriends(getContext(), wechatParams,getWechatSharePlugin());
                break;
            default:
                break;
        }
    }

    public ShareLinkContent getShareFBContent(){
        ShareLinkContent content;
        // With forceServer set or missing, the title, description and image on this object are
        // ignored. Only the server share URL is sent.
        if(getShareConfig(getPlatform(), "forceServer",true)){
            // Appends a query value that differs on each call, for example
            // "<shareUrl>?v=84213377120", so repeated shares never send an identical URL.
            String uriStr = getGameSDK().getMGOFacebook().getShareUrl()+"?v="+System.nanoTime();
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(uriStr))
                    .build();
        }else{
            // All four values come from the setters, and contentUrl and imageUrl are parsed as
            // URIs.
            content = new ShareLinkContent.Builder()
                    .setContentTitle(getTitle())
                    .setContentUrl(Uri.parse(getContentUrl()))
                    .setContentDescription(getContent())
                    .setImageUrl(Uri.parse(getImageUrl()))
                    .build();
        }
        return content;
    }

    public HashMap<String, String> getShareLineContent(){
        HashMap<String, String> params = new HashMap<>();
        // When forceServer is true or missing, the text comes from share.<platform>.content in the
        // settings, not from setContent.
        String text = (getShareConfig(getPlatform(), "forceServer",true))?
                                getShareConfig(getPlatform(),"content"):getContent();

        // The extra is appended unless hiddenExtra is true or missing. For example, content
        // "Play now" and extra " #game" give "Play now #game". A missing extra appends "".
        if(!getShareConfig(getPlatform(), "hiddenExtra",true)){
            text += getShareConfig(getPlatform(),"extra");
        }

        params.put("text",text);
        return params;
    }

    public HashMap<String, String> getShareWechatContent(){
        HashMap<String, String> params = new HashMap<>();
        // Always uses the caller's content. Unlike the Line builder, it consults no settings.
        String text = getContent();
        params.put("text",text);
        return params;
    }
}
