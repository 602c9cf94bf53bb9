/*
 * Wraps the AppsFlyer SDK in a lazily created singleton that starts tracking, sends game events
 * and keeps the install conversion data. startTracking sets up the SDK from an Activity context
 * and then registers a conversion listener, whose callback stores the received map in
 * conversionData. callConversionAPI later forwards that map to a server through GameSDK, and keeps
 * doing so until a server reply saves the isConversionStart flag. Most event methods build a
 * HashMap of values for trackEvent, and several take the event name from MgoConfig.getAppsFlyerTag
 * for an action and source pair.
 */
package statistic;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import generalClass.AsyncNetworking;
import generalClass.GameSDK;
import generalClass.MgoConfig;

import icf.tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Appsflyer {
    /**
     * Starts empty and is replaced, not merged, by the map the conversion listener receives; until
     * then callConversionAPI sends this empty map.
     */
    private Map<String, String> conversionData = new HashMap<>();

    /**
     * Holder idiom: the JVM builds INSTANCE when getInstance first touches Holder, and class
     * initialization makes sure concurrent first calls share one instance.
     */
    private static class Holder {
        static final Appsflyer INSTANCE = new Appsflyer();
    }

    private void setConversionData(Map<String, String> conversionData){
        this.conversionData =  conversionData;
    }
    public Map<String, String> getConversionData(){
        return conversionData;
    }

    public static Appsflyer getInstance() {
        return Holder.INSTANCE;
    }

    public MgoConfig getMgoConfig() {
        return GameSDK.getInstance().getMgoConfig();
    }


    /**
     * The context must be an Activity, since it is cast to one for deep link data and for
     * getApplication; any other Context throws ClassCastException. The Android ID is read from
     * secure settings and handed to the SDK with IMEI collection turned off, and the conversion
     * listener is registered only after tracking starts.
     */
    public  void startTracking(Context context) {
        AppsFlyerLib.getInstance().sendDeepLinkData((Activity) context);
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        AppsFlyerLib.getInstance().setCurrencyCode("HKD");

        AppsFlyerLib.getInstance().sendDeepLinkData((Activity) context);
        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        conversion(context);
    }

    public void setCustomerId(String uid){
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }
    /**
     * Sends two events with the same values: one named by the configured login tag for this
     * source, and the standard af_login event.
     */
    public void login(Context context,String source) {
        String tag = getMgoConfig().getAppsFlyerTag("login",source);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("source", source);
        AppsFlyerLib.getInstance().trackEvent(context, tag, eventValue);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
    }

    // Reports a created role; status is always 1 and server identifies the game server.
    public void createRole(Context context,String server) {
        tools.debugLog("appsflyer-createRole source:"+server);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status", 1);
        eventValue.put("server",server);
        AppsFlyerLib.getInstance().trackEvent(context, "rolecreate", eventValue);
    }

    // Reports a completed tutorial; status is always 1 and server identifies the game server.
    public void finishTutorialV2(Context context,String server) {
        tools.debugLog("appsflyer-finishTutorialV2 source:"+server);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status", 1);
        eventValue.put("server",server);
        AppsFlyerLib.getInstance().trackEvent(context, "tutorialCompleted", eventValue);

    }
    /**
     * An exactly empty error string counts as success and sends the configured invite tag; any
     * other error, null included, sends inviteFail instead, with the same four values either way.
     */
    public void invite(Context context,String source,String message,String status,String error) {
        String tag = getMgoConfig().getAppsFlyerTag("invite",source);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("inviteFrom", source);
        eventValue.put("af_description", message);
        eventValue.put("status", status);
        eventValue.put("error", error);
        if("".equals(error)) {
            AppsFlyerLib.getInstance().trackEvent(context, tag, eventValue);
        }else {
            AppsFlyerLib.getInstance().trackEvent(context, "inviteFail", eventValue);
        }
    }
    /**
     * Same success rule as invite: only an empty error sends the configured share tag, otherwise
     * shareFail is sent.
     */
    public void share(Context context,String source,String message,String status,String error) {
        String tag = getMgoConfig().getAppsFlyerTag("share",source);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("shareFrom", source);
        eventValue.put("af_description", message);
        eventValue.put("status", status);
        eventValue.put("error", error);
        if("".equals(error)) {
            AppsFlyerLib.getInstance().trackEvent(context, tag, eventValue);
        }else {
            AppsFlyerLib.getInstance().trackEvent(context, "shareFail", eventValue);
        }

    }
    /**
     * The incoming tag is overwritten with the configured purchase tag for it, so callers pass a
     * lookup key rather than the final event name. Revenue is the given long unchanged and
     * quantity is fixed at 1, e.g. priceLong 30 with currency HKD reports af_revenue 30.
     */
    public void purchase(Context context,String tag,String contentId,String currency,long priceLong) {
        tag = getMgoConfig().getAppsFlyerTag("purchase",tag);
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", "consume");
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_revenue", priceLong);
        eventValue.put("af_quantity", 1);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(context, tag, eventValue);
    }

    /**
     * Only the install conversion callback changes state, by storing its map for
     * callConversionAPI; failures and app-open attribution are just logged.
     */
    public void conversion(Context context) {
        Log.d("DEBUG_MSG","conversion");
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Log.d("DEBUG_MSG","onInstallConversionDataLoaded");
                Log.d("DEBUG_MSG",conversionData.toString());
                // callConversionAPI reads the field when it runs, so it sends whichever map was
                // last stored here.
                setConversionData(conversionData);
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("DEBUG_MSG","error getting conversion data: " + errorMessage);

            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d("DEBUG_MSG","onAppOpenAttribution : "+attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("DEBUG_MSG","onAttributionFailure");
            }
        });
    }

    /**
     * Unlike finishTutorialV2 it uses the standard af_tutorial_completion event with a
     * caller-given success flag, and its result is always true.
     */
    public Boolean finishTutorial(Context context,boolean success, String content_id, String content) {
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", success);
        eventValue.put("af_tutorial_id", content_id);
        eventValue.put("af_content", content);
        AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);
        return true;
    }

    /**
     * Sends the stored conversion data to the configured conversion URL only while the saved
     * isConversionStart flag is absent and the config allows the call. The flag is saved only
     * inside the reply callbacks, so until one of them runs, each call sends the request again.
     */
    public void callConversionAPI(String sPlayerId) {

        GameSDK gameSDK = GameSDK.getInstance();
        // The null default tells a never-saved flag apart from any stored value.
        final String firstRun = gameSDK.getSaveData("isConversionStart", null);
        final Boolean can_call_conversion = gameSDK.getMgoConfig().isAllowToCallConversionUrl();
        final String conversionUrl = gameSDK.getMgoConfig().getConversionUrl();

        if (firstRun == null) {
            // When the config forbids the call nothing is saved, so this check repeats on every
            // later call.
            if( !can_call_conversion ) return;
            // Both callback variants save the flag, so either reply shape marks the conversion as
            // done.
            gameSDK.conversion(sPlayerId, conversionUrl, conversionData, new AsyncNetworking.CallBack(){

                @Override
                public void next(JSONObject data) {
                    Log.d("DEBUG_MSG", "already conversion message data to server : first run : "+firstRun);
                    GameSDK.getInstance().setSaveInClient("isConversionStart","true");
                }

                @Override
                public void next(String status, String msg, JSONArray data) {
                    Log.d("DEBUG_MSG", "already conversion message data to server 2 : first run : "+firstRun);
                    GameSDK.getInstance().setSaveInClient("isConversionStart","true");
                }
            });
            Log.d("DEBUG_MSF", "set callConversionAPI ");
        }
    }

    /**
     * Passes the caller's event name and map straight to the SDK, with no configured tag lookup.
     */
    public void customEvent(Context context,String eventName, HashMap eventValue) {
        tools.debugLog("appsflyer-customEvent eventName:"+eventName+" eventValue:"+eventValue);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }
}
