package com.syvinia.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import example.Host;

import generalClass.GameSDK;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import statistic.GOLogger;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /** Records each callback as "name args". */
    public static Api.CallBack recorder(List<String> events) {
        return new Api.CallBack() {
            public void onResponse(String rtn) { events.add("response " + rtn); }
            public void onSuccess(String status, String msg, String transNo) { events.add("success " + status + " " + msg + " " + transNo); }
            public void onFail(String status, String msg) { events.add("fail " + status + " " + msg); }
        };
    }

    public static HashMap<String, String> form(String action) {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", action);
        form.put("transNo", "T-1");
        return form;
    }

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the GameSDK singleton at this activity; the toast expected below is built from
        // its status and message labels.
        GameSDK.getInstance().setContext(activity);
    }

    @Test
    public void callGivesTheReplyThenSuccessAndTheStatusToast() throws Exception {
        // With the last argument true, a success also shows a toast of status and message.
        new Api().call(activity, form("getTransNo"), recorder(events), true);
        assertTrue(Host.idleUntil(() -> events.size() == 2));
        assertEquals(Arrays.asList("response {\"status\":\"1\",\"msg\":\"ok\",\"transNo\":\"GPA.0001\"}",
                "success 1 ok GPA.0001"), events);
        GameSDK sdk = GameSDK.getInstance();
        assertEquals(sdk.getMessage("status") + ":1  " + sdk.getMessage("message") + ":  ok", ShadowToast.getTextOfLatestToast());
        // Given no URL, the call posts the form to /landing.php.
        assertEquals("T-1", server.posts("/landing.php").get(0).get("transNo"));
    }

    @Test
    public void failedAndUnreadableRepliesGiveOnFail() throws Exception {
        // An action the server doesn't know gives onResponse, then onFail with the status and msg
        // of the reply.
        new Api().call(activity, form("refund"), recorder(events), false);
        assertTrue(Host.idleUntil(() -> events.size() == 2));
        assertEquals("fail -1 unknown action", events.get(1));
        // An HTML page instead of JSON still goes raw to onResponse, then fails with -1001.
        new Api().call(server.baseUrl() + "/news", activity, form("getTransNo"), recorder(events), false);
        assertTrue(Host.idleUntil(() -> events.size() == 4));
        assertTrue(events.get(2).startsWith("response <!DOCTYPE html>"));
        assertEquals("fail -1001 network error", events.get(3));
    }

    @Test
    public void emptyReplyOffersReconnectThatCallsTheSameEndpointAgain() throws Exception {
        // With the server down no callback fires and a reconnect dialog appears instead.
        server.setDown(true);
        new Api().call(server.baseUrl() + "/conversion", activity, form("getTransNo"), recorder(events), false);
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("連線失敗", shadowOf(box).getTitle());
        assertTrue(events.isEmpty());
        server.setDown(false);
        // The positive button resends to the same /conversion URL rather than /landing.php; the
        // reply carries no transNo, so the success line ends with an empty field.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> events.size() == 2));
        assertEquals("success 1 ok ", events.get(1));
        assertEquals(1, server.posts("/conversion").size());
        assertTrue(server.posts("/landing.php").isEmpty());
    }

    @Test
    public void trackEventIsLoggedOnTheServer() throws Exception {
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("level", 7);
        // GO_LOG_LEVEL_UP is posted as event id 4, and the vars map as a JSON string in detail.
        GOLogger.getInstance().trackEvent(activity, "tok", "app-1", GOLogger.GO_LOG_LEVEL_UP, "level up", "boss", vars);
        assertTrue(Host.idleUntil(() -> server.logs().size() == 1));
        Map<String, String> log = server.logs().get(0);
        assertEquals(Arrays.asList("tok", "app-1", "4", "level up", "boss"), Arrays.asList(log.get("access_token"),
                log.get("app_id"), log.get("event_id"), log.get("event_desc"), log.get("event_comment")));
        assertEquals(7, new JSONObject(log.get("detail")).getInt("level"));
    }
}
