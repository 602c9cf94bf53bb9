/*
 * Handles a first-launch install link and an adid plus configured parameters that arrive through a
 * deep link, keeping them in GameSDK saved data. setAppInstallUrl fills the hidden and url entries
 * and the serverParam list that the browser and key-matching methods read. getFirstLaunch opens
 * the url when no firstRun flag is saved; parseQueryString saves accepted keys from a getAdid link
 * and sets that flag; getToServer rebuilds the adid and parameter map for the server. clearAdid
 * resets the saved adid to "0" by context class or login source.
 */
package statistic;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import generalClass.GameSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistic {
    /**
     * True only between getFirstLaunch finding no saved firstRun flag and an incoming key being
     * saved; it is not persisted.
     */
    private boolean firstRun = false;
    private String[] serverParam = null;
    /**
     * Always holds adid, "0" until sendToServer stores the saved value.
     */
    private HashMap<String, String> toServer = new HashMap<String, String>() {{
        put("adid", "0");
    }};

    private HashMap<String,String> appInstallUrl = new HashMap<>();

    /**
     * A missing, empty or "0" saved adid all give "0".
     */
    public String getAdid(){
        String adid = getGameSDK().getSaveData("adid");
        if(adid != null && !adid.equals("") && !adid.equals("0") )
            return adid;
        return "0";
    }

    /**
     * Refreshes the map from saved data on each call and returns the same shared instance, so
     * callers holding it see later updates.
     */
    public HashMap<String,String> getToServer(){
        sendToServer();
        return  toServer;
    }

    private void setFirstRun(boolean firstRun){
        this.firstRun = firstRun;
    }

    public boolean getFirstRun(){
        return  firstRun;
    };

    /**
     * getString throws JSONException when hidden or url is absent, before anything is stored. Each
     * toServer entry becomes a string, e.g. ["a", 1] gives serverParam {"a", "1"}.
     */
    public void setAppInstallUrl(JSONObject appInstallUrl) throws JSONException{

        String hidden = appInstallUrl.getString("hidden");
        String url = appInstallUrl.getString("url");

        this.appInstallUrl.put("hidden",hidden);
        this.appInstallUrl.put("url",url);

        if( appInstallUrl.has("toServer")){
            JSONArray params = appInstallUrl.getJSONArray("toServer");
            int size = params.length();
            serverParam = new String[size];
            for(int i = 0; i < params.length(); i++) {
                serverParam[i] = params.get(i).toString();
            }
        }
    }

    public Boolean isHiddenBrowser(){
        // Boolean.valueOf on a string is true only for "true" in any case, so a missing entry
        // gives false.
        return Boolean.valueOf(appInstallUrl.get("hidden"));
    }

    public String getUrl(){
        return appInstallUrl.get("url");
    }

    private GameSDK getGameSDK(){
        return GameSDK.getInstance();
    }

    public void getFirstLaunch(){
        final String firstRun = getGameSDK().getSaveData("firstRun", null);
        if (firstRun == null) {
            //get link and open
            setFirstRun(true);

            openBrowser();
        }
    }

    public void openBrowser(){
        //do not open
        if(isHiddenBrowser())
            return;

        String url = getUrl();

        // Failures such as a null url or no app to handle the intent are logged and swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getGameSDK().getContext().startActivity(intent);
        } catch (Exception e) {
            Log.d("DEBUG_MSG", "browser cannot open : "+e.toString());
        }
    }

    /**
     * Saving any accepted key also saves firstRun, so getFirstLaunch will not open the browser on
     * later launches.
     */
    private void setIncomingData(String key,String value){
        getGameSDK().setSaveInClient(key,value);
        getGameSDK().setSaveInClient("firstRun","true");
        setFirstRun(false);

        sendToServer();
    }

    private void sendToServer(){
        toServer.put("adid", getAdid());
        if( serverParam == null)
            return;

        for (int i = 0; i < serverParam.length; i++) {

            // Parameters never saved default to "0", matching the adid default.
            String param = getGameSDK().getSaveData(serverParam[i],"0");
            toServer.put(serverParam[i],param);
        }
    }
    public void parseQueryString(Intent incoming){
        Uri data = incoming.getData();

        if(data != null) {
            // Only links whose host is getAdid are read, and each query key must be adid or listed
            // in serverParam.
            if ("getAdid".equals(data.getHost())) {
                Set<String> names = data.getQueryParameterNames();
                for (String name : names) {
                    if (!isIncomingKey(name))
                        continue;
                    String value = data.getQueryParameter(name);
                    setIncomingData(name, value);
                }
            }
        }
    }

    private boolean isIncomingKey(String name){
        if ("adid".equals(name))
            return true;
        return serverParam != null && Arrays.asList(serverParam).contains(name);
    }

    public void clearAdid(){
        clearAdidFromActivity();
        clearAdidFromSource();
    }
    public void clearAdidFromActivity(){
        Boolean match = false;
        String[] activityList = getGameSDK().getMgoConfig().getClearAdidActivity();
        // Each configured name is compared to the context's simple class name and any match sets
        // the saved adid to "0"; with no context nothing is cleared.
        if ( getGameSDK().getContext() != null) {
            for (int i = 0; i < activityList.length; i++) {
                match = Boolean.valueOf(getGameSDK().getContext().getClass().getSimpleName().equals(activityList[i]));
                if (match)
                { getGameSDK().setSaveInClient("adid", "0"); }
            }
        }
    }
    public void clearAdidFromSource(){
        String loginFrom = getGameSDK().getLoginFrom();
        String[] from_list = getGameSDK().getMgoConfig().getClearAdidSource();
        // Clears the adid when the current login source appears in the configured list.
        Boolean contain =  Arrays.asList(from_list).contains(loginFrom);
        if(contain)
            getGameSDK().setSaveInClient("adid","0");
    };

}
