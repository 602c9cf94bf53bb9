/*
 * Holds one shared instance that ties the game's context and plug-in to the SDK's modules, keeps
 * saved values in a private preferences file, and sends numbered "interface" requests to
 * MgoConfig.apiUrl. Login runs in steps: auth3rdLogin sends interface 1, isSuccess keeps the
 * returned uid and token and sends interface 6, and verifyTokenFromServer stores the subscription
 * list, tells the plug-in and leaves the login screen. A status other than "1" at either step
 * shows the message and reopens the login activity. Each request records its fragment, data and
 * batch flag so the no-argument sendToAsync can repeat it. setContext must run first, since
 * preferences, messages and getActivity all read the context directly.
 */
package generalClass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import backprocess.BatchProcess;
import backprocess.Recharge;

import channel.MGOFacebook;

import galdeBex.GoogleBillingPayment;

import google.Google;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import statistic.Appsflyer;
import statistic.Statistic;

import unity_plugin.IPlugin;

/**
 * SDK 中枢: 持有 context 与各模块, 发送请求并处理登入流程
 *
 * @package generalClass
 */
public class GameSDK {

    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static GameSDK instance;

    // 类变量
    private Context context;
    private IPlugin iPlugin;
    /**
     * Every module is built with the instance and lives as long as it; the constructor hands
     * Layout, GoogleBillingPayment and MGOFacebook a reference back to this object.
     */
    private final MgoConfig mgoConfig = new MgoConfig();
    private final Layout layout = new Layout();
    private final Redirect redirect = new Redirect();
    private final Statistic statistic = new Statistic();
    private final GoogleBillingPayment googleBillingPayment = new GoogleBillingPayment();
    private final MGOFacebook mgoFacebook = new MGOFacebook();
    private final Google google = new Google();
    private final LogCatDebug logCatDebug = new LogCatDebug();

    /**
     * Passed to Appsflyer.login after a successful login reply; auth3rdLogin sets "google" for
     * platform "104", and it stays empty until some setter runs.
     */
    private String loginFrom = "";
    /**
     * Filled only by a login reply whose status is "1", and empty before that.
     */
    private String uid = "";
    private String token = "";
    /**
     * JSON array text of the subscription product ids sent with the token check.
     */
    private String asInfo = "[]";

    // 最后一次请求, 供重新连接时再次发送
    private Fragment lastFragment;
    /**
     * Holds the caller's map itself, so changes made to that map after sending show up in a
     * resend.
     */
    private HashMap<String, String> lastData;
    /**
     * True when the last request was a Recharge receipt, so a resend goes back through the batch
     * overload instead of send.
     */
    private boolean lastBatch;

    private GameSDK() {
        layout.setGameSDK(this);
        googleBillingPayment.setGameSDK(this);
        mgoFacebook.setGameSDK(this);
    }

    /**
     * Synchronized so two threads calling at first use cannot build two instances.
     */
    public static synchronized GameSDK getInstance() {
        if (instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }

    // ---------- context ----------
    public void setContext(Context context) {
        this.context = context;
        // Reads ANDROID_ID through the new context, so a null context throws here; the debug
        // logger gets the device id only from this call.
        logCatDebug.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null when the context is not an Activity.
     */
    public Activity getActivity() {
        // A context that is not an Activity, such as an application context, gives null, so
        // callers must handle that case.
        return context instanceof Activity ? (Activity) context : null;
    }

    // ---------- 游戏端 plugin ----------
    public void setIPlugin(IPlugin iPlugin) {
        this.iPlugin = iPlugin;
    }

    public IPlugin getIPlugin() {
        return iPlugin;
    }

    // ---------- 模块 ----------
    public MgoConfig getMgoConfig() { return mgoConfig; }
    public Layout getLayout() { return layout; }
    public Redirect getRedirect() { return redirect; }
    public Statistic getStatistic() { return statistic; }
    public GoogleBillingPayment getGoogleBillingPayment() { return googleBillingPayment; }
    public MGOFacebook getMGOFacebook() { return mgoFacebook; }
    public Google getGoogle() { return google; }

    // ---------- 存储 ----------
    private SharedPreferences getPreferences() {
        // Every read and write goes through the same private "gameSDK" file, and a null context
        // throws here.
        return context.getSharedPreferences("gameSDK", Context.MODE_PRIVATE);
    }

    public String getSaveData(String key) {
        return getSaveData(key, "");
    }

    public String getSaveData(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void setSaveInClient(String key, String value) {
        // commit writes synchronously, so the value is stored before the call returns.
        getPreferences().edit().putString(key, value).commit();
    }

    // ---------- 讯息与调试 ----------
    public String getMessage(String key) {
        // An unknown key gives id 0 from MResource, which getString rejects with
        // Resources.NotFoundException.
        return context.getString(MResource.getIdByName(context, "string", key));
    }

    public void debug(String tag, String msg) {
        logCatDebug.debug(tag, msg);
    }

    public String getTimeStamp() {
        // Whole seconds as text: for example, 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public void setLoginFrom(String loginFrom) {
        this.loginFrom = loginFrom;
    }

    public String getLoginFrom() {
        return loginFrom;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    // ---------- 请求 ----------
    private void send(Fragment fragment, HashMap<String, String> data, AsyncNetworking.CallBack callBack) {
        // Recorded before the request starts so sendToAsync() can repeat it; clearing lastBatch
        // makes that resend take this path again.
        lastFragment = fragment;
        lastData = data;
        lastBatch = false;
        new AsyncNetworking(context, fragment, data, this, layout, MgoConfig.apiUrl, callBack).execute();
    }

    /**
     * A request from an SDK screen; the reply goes back to that fragment.
     */
    public void sendToAsync(Fragment fragment, HashMap<String, String> data) {
        send(fragment, data, null);
    }

    /**
     * A saved receipt resent by Recharge: the reply moves the batch on.
     */
    public void sendToAsync(HashMap<String, String> data) {
        // Clears the fragment and marks the request as a batch, so a later resend calls this
        // overload again rather than send.
        lastFragment = null;
        lastData = data;
        lastBatch = true;
        // Uses the constructor that takes the boolean flag, so the url is set afterwards through
        // setApiUrl.
        AsyncNetworking asyncNetworking = new AsyncNetworking(context, null, data, this, layout, true);
        asyncNetworking.setApiUrl(MgoConfig.apiUrl);
        asyncNetworking.execute();
    }

    // 重新发送最后一次请求; a receipt resend stays a batch request
    public void sendToAsync() {
        // The cast selects the CallBack overload; a bare null would be ambiguous between it and
        // the HashMap overload.
        sendToAsync((AsyncNetworking.CallBack) null);
    }

    public void sendToAsync(AsyncNetworking.CallBack callBack) {
        // Only a screen request gets the callback; a batch resend drops it.
        if (lastBatch) {
            sendToAsync(lastData);
        } else {
            send(lastFragment, lastData, callBack);
        }
    }

    // ---------- 登入 ----------
    public void authFBLogin() {
        mgoFacebook.setLoginFrom();
        auth3rdLogin(mgoFacebook.getFBid(), "103", mgoFacebook.getFBAccessToken());
    }

    public void auth3rdLogin(String uid, String platform, String token) {
        // Only "104" changes loginFrom here; every other platform keeps the value set earlier.
        if ("104".equals(platform)) {
            setLoginFrom("google");
        }
        // Starts from a copy of statistic's server fields, so the puts below leave that map
        // unchanged and override any of those keys it already holds.
        HashMap<String, String> data = new HashMap<String, String>(statistic.getToServer());
        data.put("interface", "1");
        data.put("uid", uid);
        data.put("platform", platform);
        data.put("token", token);
        send(null, data, null);
    }

    /**
     * Login reply: on status "1" the uid and token are kept and the server is asked to check the
     * token (interface 6).
     */
    public void isSuccess(JSONObject json) throws JSONException {
        // getString throws JSONException when status, uid or token is missing, so a malformed
        // reply reaches the caller as an exception.
        String status = json.getString("status");
        if (!"1".equals(status)) {
            loginFailed(status, json.optString("msg"));
            return;
        }
        uid = json.getString("uid");
        token = json.getString("token");
        Appsflyer.getInstance().setCustomerId(uid);
        Appsflyer.getInstance().login(context, loginFrom);
        statistic.clearAdid();

        // The check request holds only these three keys, unlike the login request, which also
        // carries statistic's fields.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("interface", "6");
        data.put("uid", uid);
        data.put("token", token);
        send(null, data, null);
    }

    public void verifyTokenFromServer(String status, String msg, String asInfo) throws ClassNotFoundException {
        if (!"1".equals(status)) {
            loginFailed(status, msg);
            return;
        }
        // Saved only on success, so a failed check keeps the previous list for isAsProduct.
        this.asInfo = asInfo;
        // Without a plug-in the login still completes; only the game is not told.
        if (iPlugin != null) {
            iPlugin.onLogin(uid, token);
        }
        Appsflyer.getInstance().callConversionAPI(uid);
        redirect.redirectToLibraryGameActivity(true);
    }

    private void loginFailed(String status, String msg) {
        showMessageToScreen(status, msg);
        try {
            // The login activity is looked up by name at run time; if it is absent, the message
            // still shows and the exception is only printed.
            redirect.redirectToNormalActivity(Class.forName("com.syvinia.loginsdk.LoginActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isAsProduct(String productId) {
        try {
            // Parsed again on every call: asInfo ["p1","p2"] with productId "p2" matches at index
            // 1 and returns true, while text that is not a JSON array is logged and gives false.
            JSONArray products = new JSONArray(asInfo);
            for (int i = 0; i < products.length(); i++) {
                if (productId.equals(products.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            debug("DEBUG_MSG", "asInfo : " + asInfo);
        }
        return false;
    }

    // ---------- 设定与其他接口 ----------
    public void isSettingEnable(HashMap<String, String> data) {
        // Writes interface into the caller's map, so the map passed in is changed.
        data.put("interface", "7");
        send(null, data, null);
    }

    public void getFriendList(String uid, String[] fbIds, String platform, String token, AsyncNetworking.CallBack callBack) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("interface", "16");
        data.put("uid", uid);
        // The ids go as one JSON array string: {"a","b"} becomes ["a","b"].
        data.put("fbIds", new JSONArray(Arrays.asList(fbIds)).toString());
        data.put("platform", platform);
        data.put("token", token);
        send(null, data, callBack);
    }

    /**
     * Posts the conversion data to url, without a progress dialog.
     */
    public void conversion(String playerId, String url, Map<String, String> conversionData, AsyncNetworking.CallBack callBack) {
        HashMap<String, String> data = new HashMap<String, String>(conversionData);
        data.put("playerId", playerId);
        // Sent to the given url rather than MgoConfig.apiUrl and not recorded as the last request,
        // so sendToAsync() will not repeat it.
        new AsyncNetworking(context, null, data, this, layout, url, false, callBack).execute();
    }

    public void showMessageToScreen(String status, String msg) {
        com.syvinia.api.Layout.showErrorMessage(context, status, msg);
    }

    // ---------- 交易 ----------
    public void filterTransaction(Context context, String id, String action, int status) {
        // Only a "remove" action whose status MgoConfig.isRemovedFailReceipt accepts drops the
        // saved transaction.
        if ("remove".equals(action) && MgoConfig.isRemovedFailReceipt(status)) {
            Recharge.getInstance().clearTransaction(id, false);
        }
    }

    public void finishTransaction() {
        layout.dismissLoadingDialog();
        BatchProcess.getInstance().finish();
    }
}
