/*
 * Holds the SDK's fixed constants and turns the server settings JSON into SDK and UI state.
 * setSettings stores the JSON, then renderSetting applies it in a fixed order: the login screen,
 * social login visibility and the pref list, a PrefAdapter built from that list, the
 * conversion-tracking filters, and finally the in-game settings, which read the adapter built just
 * before. Each step catches its own exceptions and logs them, so a missing key stops only that
 * step and leaves the earlier values in place.
 */
package generalClass;

import SDKList.PrefList;
import SDKList.Promo;

import android.util.Log;

import com.syvinia.preferences.PrefAdapter;

import icf.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgoConfig {
    //url
    public static final String apiUrl = System.getProperty("sdk.api.url", "https://sdk.publisher.example/service/game/V2/landing.php") ;

    //api key
    public static final String apiKey = "" ;
    public static final double rechargeTimeInterval = 10;
    //base 64 key
    public static final String base64Key     = "";
    public static final String googlePublicKey = "";
    public static final String gameID = "" ;
    public static final String userFrom = "android" ;
    public static final int timeout  = 15000;
    public static final int retryTime = 3;
    public static int layoutNum = 0;

    //receipt status for remove
    public static final int[] receiptStatus = {1, 1002, 22};

    public static final int vistorIdLength    = 40;
    public static final String[] source = {"", "", "gg"};

    public static final String[] clearAdidSource   = {"", "", ""};
    public static final String[] clearAdidActivity = {"RegisterActivity"};

    /**
     * wechat config
     */
    public static final String wechatAppdId = "";

    /**
     * Link Sender ID
     */
    public static final String linkSenderId = "";

    /**
     * Appsflyer ID
     */
    public static final String appsFlyerId = "";

    /**
     * Two-level lookup (event, then subject, to tag), filled once in the static block and read
     * only through getAppsFlyerTag.
     */
    private  static final Map<String, HashMap<String, String>> appsFlyerTags;

    static  {
        // Double-brace initialisation: each inner map is an anonymous HashMap subclass filled by
        // its instance initialiser.
        HashMap<String, String> shareTags = new HashMap<String, String>() {{
            put("facebook", "fb_share");
            put("line", "line_share");
            put("iMessage", "iMessage_share");
        }};

        HashMap<String, String> inviteTags = new HashMap<String, String>() {{
            put("facebook", "fb_invite");
            put("line", "line_invite");
            put("iMessage", "iMessage_invite");
        }};

        HashMap<String, String> loginTags = new HashMap<String, String>() {{
            put("", "fb_login");
            put("", "go_login");
            put("google", "gg_login");
            put("visitor", "visitor_login");
        }};

        HashMap<String, String> purchaseTags = new HashMap<String, String>() {{
            put("", "fb_purchase");
            put("", "go_purchase");
            put("google", "gg_purchase");
            put("visitor", "visitor_purchase");
        }};

        appsFlyerTags = new HashMap<String, HashMap<String, String>>();
        appsFlyerTags.put("share", shareTags);
        appsFlyerTags.put("invite", inviteTags);
        appsFlyerTags.put("login", loginTags);
        appsFlyerTags.put("purchase", purchaseTags);
    }

    /**
     * Starts as an empty object, so getSettings does not return null before setSettings is called.
     */
    private JSONObject settings = new JSONObject();
    private PrefAdapter prefAdapter;
    private ArrayList prefArray = new ArrayList();
    /**
     * Makes the onSetting plugin callback fire at most once per instance, even if renderSetting
     * runs again.
     */
    private boolean isReturnSetting = false;
    /**
     * Refilled from the appsflyerConversion.logExtra array on each render; read by
     * isAllowToLogConversionInExtra.
     */
    private ArrayList<String> conversionLogExtra = new ArrayList<>();
    private Map<String,Object> conversionWebLog = new HashMap<>();
    private String conversionUrl = "";
    public void setSettings(final JSONObject settings) {
        /**
         * set settings
         */
        this.settings = settings;
    }

    public JSONObject getSettings(){
        return settings;
    }

    /**
     * JSONObject.isNull is true both when agreementUrl is absent and when it holds JSON null.
     */
    public boolean isSettingNull(){
        return getSettings().isNull("agreementUrl");
    }

    public String getConversionUrl() {
        return conversionUrl;
    }

    public boolean isFirstLaunch(){
        return getGameSDK().getStatistic().getFirstRun();
    }

    public GameSDK getGameSDK(){
        return GameSDK.getInstance();
    }

    public void renderSetting(){
        JSONObject settings = getSettings();

        if(!isFirstLaunch()) {
            getGameSDK().getStatistic().getFirstLaunch();
        }

        // Order matters: initPrefSetting reads prefArray filled by initSettingParameter, and
        // filterInGameSetting reads the adapter that initPrefSetting creates.
        this.renderInLogin(settings);
        this.initSettingParameter(settings);
        this.initPrefSetting();

        this.filterAppsflyerConversion(settings);

        this.filterInGameSetting(settings);
    }

    public ArrayList getPrefArray() {
        return prefArray;
    }

    private void initSettingParameter(JSONObject settings){
        try {
            // Every key is read before any view is touched; getBoolean, getString and getJSONArray
            // throw JSONException on a missing key, so no partial update happens and prefArray
            // keeps its old contents.
            Boolean hiddenFacebook = settings.getBoolean("forceFacebookHidden");
            String facebookInviteUrl = settings.getString("facebookInviteUrl");
            String facebookShareUrl = settings.getString("facebookShareUrl");
            // Read early so a missing key aborts before any view is changed
            settings.getBoolean("forceGGHidden");
            JSONArray jsonArray = settings.getJSONArray("pref");

            /**
             * Facebook Share And Invite
             */
            getGameSDK().getMGOFacebook().setHiddenLogin(hiddenFacebook);
            getGameSDK().getMGOFacebook().setUrl(facebookInviteUrl, facebookShareUrl);
            getGameSDK().getMGOFacebook().refreshView();

            /***
             * Google Login
             */
            getGameSDK().getGoogle().setHiddenLogin(settings.getBoolean("forceGGHidden"));
            getGameSDK().getGoogle().refreshView();

            /**
             * Set PrefArray
             */
            if(jsonArray!=null){
                int length = jsonArray.length();
                // Cleared before refilling so the list mirrors only the latest settings.
                prefArray.clear();
                for (int i = 0; i < length; i++) {
                    // Each element is stored as its string form, so a nested object becomes its
                    // JSON text.
                    prefArray.add(i, jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            Log.d("DEBUG_MSG", "JSONException : "+e.toString());
        }
    }

    /**
     * Appsflyer Conversion
     */
    private void filterAppsflyerConversion(JSONObject settings) {
        // Cleared first, so a missing logExtra block leaves the list empty rather than stale.
        conversionLogExtra.clear();
        try {
            JSONArray logExtra = settings.getJSONObject("appsflyerConversion").getJSONArray("logExtra");
            for (int i=0 ; i<logExtra.length(); i++){
                conversionLogExtra.add(logExtra.get(i).toString());
            }
        }catch(Exception e){
            Log.d("DEBUG_MSG", "filterAppsflyerConversion LogExtra: JSONException : "+ e.toString());
        }

        // A separate try block, so a failure reading logExtra does not stop the weblog part, and
        // the reverse.
        try {
            JSONObject weblog  = settings.getJSONObject("appsflyerConversion").getJSONObject("weblog");
            // On failure conversionWebLog and conversionUrl keep their previous values.
            conversionWebLog   = Json.jsonToMap(weblog);
            // optString yields an empty string when weblog has no url.
            conversionUrl = weblog.optString("url");
        }catch(Exception e){
            Log.d("DEBUG_MSG", "filterAppsflyerConversion weblog: JSONException : "+ e.toString());
        }
    }

    public Boolean isAllowToCallConversionUrl(){
        // Boolean.valueOf(String) is true only for "true" in any case: a weblog of {"log":true} or
        // {"log":"TRUE"} allows the call, while {"log":"1"} does not.
        if(conversionWebLog.containsKey("log") && Boolean.valueOf(conversionWebLog.get("log").toString())){
            return true;
        }

        return false;
    }

    public Boolean isAllowToLogConversionInExtra(String value){
        // Exact, case-sensitive match against the logExtra entries; an empty list always gives
        // false.
        for (int i = 0; i < conversionLogExtra.size() ; i++) {
            if(value.equals(conversionLogExtra.get(i).toString())){
                return true;
            }
        }
        return false;
    }



    /**
     * Synchronized so concurrent renders do not interleave writes to the inGame JSON and
     * isReturnSetting.
     */
    private synchronized void filterInGameSetting(JSONObject settings){
        try {
            JSONObject inGame = settings.getJSONObject("inGame");
            Boolean isInGameHidden = inGame.getJSONObject("").getBoolean("hidden");

            //Get PrefArray selected
            LinkedList<PrefList> list = getPrefAdapter().getPrefList();

            // If the server already hides it, it stays hidden; otherwise it is hidden unless some
            // pref entry has id "1". With ids ["0","1"], i=0 sets true, then i=1 sets false and
            // breaks, so it is shown. With an empty list the loop never runs and the value stays
            // false.
            if(isInGameHidden) {
                isInGameHidden = true;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if ("1".equals(list.get(i).getId())) {
                        isInGameHidden = false;
                        break;
                    } else {
                        isInGameHidden = true;
                    }
                }
            }

            // Writes the computed flag back into the JSON so the onSetting callback receives it.
            inGame.getJSONObject("").put("hidden", isInGameHidden);

            if(!isReturnSetting) {
                getGameSDK().getIPlugin().onSetting(inGame.toString());
                isReturnSetting = true;
            }

            // Parsed after the callback, so a missing promo array still lets onSetting fire but
            // leaves the billing promo codes unchanged.
            JSONArray array = inGame.getJSONArray("promo");
            LinkedList<Promo> promoList = new LinkedList<>();
            for (int i = 0; i < array.length(); i++){
                Promo promo = new Promo();
                // Every Promo gets the whole array, plus its own id and type.
                promo.setList(array);
                // Each element is re-parsed from its string form into a JSONObject before reading
                // fields.
                promo.setId(new JSONObject(array.get(i).toString()).getString(""));
                promo.setType(new JSONObject(array.get(i).toString()).getString("type"));
                promoList.add(promo);
            }

            getGameSDK().getGoogleBillingPayment().setPromosCode(promoList);
        }catch(Exception e){
            Log.d("DEBUG_MSG","JSONException : "+e.toString());
        }
    }

    /**
     * The direct-to-game flag takes priority; otherwise the web view is shown only when the
     * current context's simple class name is exactly LoginActivity.
     */
    private void renderInLogin(JSONObject settings){
        GameSDK gameSDK = getGameSDK();
        String className = gameSDK.getContext().getClass().getSimpleName();
        Boolean isLoginActivity = className.equals("LoginActivity");

        if(gameSDK.getLayout().getDirectToGameSetting()){
            gameSDK.getLayout().setUrl(settings);
            gameSDK.getRedirect().redirectToLibraryGameActivity(true);
        }
        else if(isLoginActivity) {
            gameSDK.getLayout().showWebView(settings);
        }
    }

    /**
     * A new adapter replaces the previous one on each render, fed from the pref array held by the
     * SDK's MgoConfig.
     */
    private void initPrefSetting(){
        prefAdapter = new PrefAdapter();
        prefAdapter.setGameSDK(getGameSDK());

        try {
            prefAdapter.setLinkedList(getGameSDK().getMgoConfig().getPrefArray());
        }catch(JSONException e) {}
    }

    /**
     * Null until renderSetting has run once.
     */
    public PrefAdapter getPrefAdapter(){
        return prefAdapter;
    }

    public String[] getClearAdidSource(){
        return clearAdidSource;
    }

    public String[] getClearAdidActivity(){
        return clearAdidActivity;
    }

    public static String getBase64Key(){
        return Encrypt.xorDecrypt("", "");
    }

    public static String readBase64Key() {
        return Encrypt.xorEncrypt("", "");
    }

    public String getAppsFlyerTag(String key, String subject) {
        // Throws NullPointerException for an event key other than share, invite, login or
        // purchase; returns null for an unknown subject.
        return appsFlyerTags.get(key).get(subject);
    }

    /**
     * For example, 1002 returns true and 200 returns false.
     */
    public static boolean isRemovedFailReceipt(int requestStatus) {
        for (int status : receiptStatus) {
            if (status == requestStatus) {
                return true;
            }
        }
        return false;
    }

}
