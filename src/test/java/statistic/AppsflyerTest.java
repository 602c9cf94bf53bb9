/*
 * Robolectric tests of Appsflyer, checking which calls and event maps reach the AppsFlyerLib
 * instance, which records each call. A second group loads the settings reply from the server and
 * checks that the conversion data reported by AppsFlyer is posted to the conversion url at most
 * once, and not at all when the settings forbid it. Each test resets state through Fresh.start,
 * which also clears the recorded calls.
 */
package statistic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;

import example.Host;

import generalClass.GameSDK;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Records each call with its name at index 0, so tests inspect call names and arguments.
     */
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();
    private final Appsflyer appsflyer = Appsflyer.getInstance();

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.getInstance().setContext(activity);
    }


    /** The values of the latest trackEvent under that event name. */
    private Object event(String name) {
        // Returns the values (index 3) of the first recorded trackEvent call whose event name
        // (index 2) matches, or null if there is none.
        for (Object[] call : af.calls()) {
            if (call[0].equals("trackEvent") && call[2].equals(name)) {
                return call[3];
            }
        }
        return null;
    }

    @Test
    public void trackingAndEventsReachAppsFlyer() {
        appsflyer.startTracking(activity);
        // startTracking makes these calls in this exact order, with sendDeepLinkData called twice.
        assertEquals(Arrays.asList("sendDeepLinkData", "setCollectIMEI", "setAndroidIdData", "setCurrencyCode", "sendDeepLinkData",
                "enableUninstallTracking", "startTracking", "registerConversionListener"), af.callNames());
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                af.lastCall("setAndroidIdData")[0]);
        // Tracking starts with the application object, not the activity.
        assertSame(activity.getApplication(), af.lastCall("startTracking")[0]);

        appsflyer.setCustomerId("100001");
        assertEquals("100001", af.lastCall("setCustomerUserId")[0]);
        appsflyer.login(activity, "google");
        // A Google login sends both gg_login and af_login, each with the source.
        assertEquals(Map.of("source", "google"), event("gg_login"));
        assertEquals(Map.of("source", "google"), event("af_login"));
        appsflyer.invite(activity, "facebook", "join", "1", "");
        assertEquals(Map.of("inviteFrom", "facebook", "af_description", "join", "status", "1", "error", ""), event("fb_invite"));
        // Status "0" turns an invite or a share into the inviteFail or shareFail event, which
        // carries the error text.
        appsflyer.invite(activity, "line", "join", "0", "cancelled");
        assertEquals("cancelled", ((Map<?, ?>) event("inviteFail")).get("error"));
        appsflyer.share(activity, "line", "look", "1", "");
        assertEquals(Map.of("shareFrom", "line", "af_description", "look", "status", "1", "error", ""), event("line_share"));
        appsflyer.share(activity, "facebook", "look", "0", "denied");
        assertEquals("denied", ((Map<?, ?>) event("shareFail")).get("error"));
        // A purchase records revenue as a long, quantity 1 and content type "consume" under
        // gg_purchase.
        appsflyer.purchase(activity, "google", "gem_10", "TWD", 30L);
        assertEquals(Map.of("af_content_type", "consume", "af_content_id", "gem_10", "af_revenue", 30L, "af_quantity", 1,
                "af_currency", "TWD"), event("gg_purchase"));
        appsflyer.createRole(activity, "s1");
        assertEquals(Map.of("status", 1, "server", "s1"), event("rolecreate"));
        appsflyer.finishTutorialV2(activity, "s2");
        assertEquals(Map.of("status", 1, "server", "s2"), event("tutorialCompleted"));
        // finishTutorial returns true here and sends the tutorial id and content.
        assertTrue(appsflyer.finishTutorial(activity, true, "t1", "intro"));
        assertEquals(Map.of("af_success", true, "af_tutorial_id", "t1", "af_content", "intro"), event("af_tutorial_completion"));
        appsflyer.customEvent(activity, "boss_killed", new HashMap<>(Map.of("boss", "dragon")));
        assertEquals(Map.of("boss", "dragon"), event("boss_killed"));
    }

    /** Asks for the settings and waits until their reply is rendered. */
    private void loadSettings() throws Exception {
        // The post count taken before the request lets the wait see a new reply, and the "asInfo"
        // key shows the settings were stored.
        int before = server.posts("/landing.php").size();
        GameSDK.getInstance().isSettingEnable(new HashMap<>());
        assertTrue(Host.idleUntil(() -> server.posts("/landing.php").size() > before
                && GameSDK.getInstance().getMgoConfig().getSettings().has("asInfo")));
    }

    @Test
    public void conversionDataIsSentOnceToTheConversionUrl() throws Exception {
        loadSettings();
        appsflyer.startTracking(activity);
        // startTracking registered this listener; the data it receives is posted with playerId
        // added when callConversionAPI runs.
        af.getConversionListener().onInstallConversionDataLoaded(Map.of("media_source", "ads", "campaign", "c1"));
        appsflyer.callConversionAPI("100001");
        // "isConversionStart" is saved as "true" once the conversion request has been handled.
        assertTrue(Host.idleUntil(() -> "true".equals(GameSDK.getInstance().getSaveData("isConversionStart"))));
        assertEquals(List.of(Map.of("media_source", "ads", "campaign", "c1", "playerId", "100001")), server.posts("/conversion"));
        appsflyer.callConversionAPI("100001");
        // Requests run one after another: once the next one is in, a second conversion post would be too.
        loadSettings();
        assertEquals(1, server.posts("/conversion").size());
    }

    @Test
    public void settingsCanForbidTheConversionCall() throws Exception {
        JSONObject settings = server.settings();
        // Setting the weblog log flag to false stops the post, and the flag is then never saved.
        settings.getJSONObject("appsflyerConversion").getJSONObject("weblog").put("log", false);
        server.setSettingsOverride(settings);
        loadSettings();
        appsflyer.callConversionAPI("100001");
        loadSettings();
        assertTrue(server.posts("/conversion").isEmpty());
        assertNull(GameSDK.getInstance().getSaveData("isConversionStart", null));
    }
}
