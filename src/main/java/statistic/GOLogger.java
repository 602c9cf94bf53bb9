/*
 * Sends numbered game log events to a server as a singleton. trackEvent turns the vars map into a
 * JSON detail object, lets SdkApi.log build the request parameters from the token, app id and
 * event fields, and posts them with Api.call, whose callbacks only write debug logs.
 */
package statistic;

import android.content.Context;
import android.util.Log;

import com.syvinia.api.Api;
import com.syvinia.api.SdkApi;

import java.util.HashMap;

import org.json.JSONObject;

public class GOLogger {
    private static class Holder {
        static final GOLogger INSTANCE = new GOLogger();
    }

    public static GOLogger getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Event codes for the event_id argument of trackEvent; the method itself does not check that a
     * value is one of these.
     */
    public static final int GO_LOG_LOGIN_INTO_SERVER = 1;
    public static final int GO_LOG_INIT_PURCHASE = 2;
    public static final int GO_LOG_PURCHASE_FINISHED = 3;
    public static final int GO_LOG_LEVEL_UP = 4;
    public static final int GO_LOG_CREATE_CHARACTER = 5;
    public static final int GO_LOG_UPDATE_USER_INFO = 6;
    public static final int GO_LOG_GOLD_UPDATE = 7;
    public static final int GO_LOG_TASK_STATS = 8;
    public static final int GO_LOG_MISSION_COMPLETED = 9;
    public static final int GO_LOG_CUSTOM_LOG = 10;

    public void trackEvent(Context context, String accessToken, String app_id, int event_id, String event_desc, String event_comment, HashMap<String, Object> vars) {

        // A null vars map becomes an empty JSON object, so detail is never null.
        JSONObject detail = new JSONObject(vars == null ? new HashMap<String, String>() : vars);
        HashMap<String, String> param = SdkApi.log(context, accessToken, app_id, event_id, event_desc, event_comment, detail);

        // The final false is passed straight to Api.call; replies are only logged, so failures
        // never reach the caller.
        new Api().call(context, param, new Api.CallBack() {
            @Override
            public void onResponse(String result) {
                Log.d("DEBUG_MSG", "onResponse in GOLogger :" + result.toString());
            }

            @Override
            public void onSuccess(String status, String msg, String transNo) {
                Log.d("DEBUG_MSG", "onSuccess in GOLogger");
            }

            @Override
            public void onFail(String status, String msg) {
                Log.d("DEBUG_MSG", "onFail in GOLogger");
            }
        },false);

    }
}
