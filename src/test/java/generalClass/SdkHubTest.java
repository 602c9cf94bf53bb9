/*
 * Robolectric tests of GameSDK as the hub that routes server replies to the login flow, to
 * fragments and to callbacks, applies the settings reply to Facebook, billing, preferences and the
 * install page, and feeds the adid statistics into login. Each test resets state through
 * Fresh.start and registers an IPlugin that records settings and logins. A shared
 * AsyncNetworking.CallBack records "status data" strings, so tests can wait on how many replies
 * arrived. Tests read back the server's recorded posts to check what the SDK sent; within a login,
 * landing.php post 0 is the third-party login and post 1 is the token check.
 */
package generalClass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import SDKList.Promo;

import com.appsflyer.AppsFlyerLib;
import com.syvinia.R;
import com.syvinia.loginsdk.LoginActivity;
import com.syvinia.loginsdk.gamone.RegisterFragmentGameone;
import com.syvinia.loginsdk.gamone.UpgradeFragmentGameone;
import com.syvinia.preferences.ChangePasswordFragment;
import com.syvinia.preferences.PrefAdapter;

import example.Host;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import statistic.Statistic;
import testsupport.Fresh;
import unity_plugin.IPlugin;

/** J10 (reply routing), J11 (settings) and J25 (install statistics) through GameSDK against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkHubTest {
    /** A screen that MgoConfig.clearAdidActivity lists. */
    public static class RegisterActivity extends Activity {
    }

    private StandInServer server;
    private GameSDK sdk;
    private Activity game;
    /**
     * Holds one "uid token" string for each onLogin; it stays empty when a login is rejected.
     */
    private final List<String> settings = new ArrayList<>();
    private final List<String> logins = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();
    /**
     * Only the overload that takes status, message and data records anything; replies delivered to
     * the JSON-object overload are ignored.
     */
    private final AsyncNetworking.CallBack callBack = new AsyncNetworking.CallBack() {
        public void next(String status, String msg, JSONArray data) {
            replies.add(status + " " + data);
        }

        public void next(JSONObject json) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GameSDK.getInstance();
        sdk.setContext(game);
        sdk.setIPlugin(new IPlugin() {
            public void onSetting(String setting) {
                settings.add(setting);
            }

            public void onLogin(String uid, String token) {
                logins.add(uid + " " + token);
            }
        });
    }

    /**
     * These fragments use a TextView as their root view, and this returns the account name it
     * shows.
     */
    private static String acc(android.app.Fragment screen) {
        return ((TextView) screen.getView()).getText().toString();
    }

    /**
     * Logs in with a Facebook id on platform "103", waits until the plugin's onLogin fires, and
     * then asks the server which game uid it gave to that id.
     */
    private String login(String fbId) throws Exception {
        sdk.auth3rdLogin(fbId, "103", "fb-token");
        assertTrue(Host.idleUntil(() -> !logins.isEmpty()));
        return server.gameUid("103", fbId);
    }

    /**
     * String.valueOf turns a missing toast into the text "null" instead of failing, so the wait
     * just keeps polling until the wanted text appears.
     */
    private boolean toastSays(String text) throws InterruptedException {
        return Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /**
     * Consumes the next started activity and checks that it is the login screen with that "from"
     * extra; passing null expects no extra.
     */
    private void assertLoginScreenOpened(String from) {
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(from, next.getStringExtra("from"));
    }

    /**
     * Sends a settings request with no extra fields and waits for onSetting.
     */
    private void requestSettings() throws Exception {
        sdk.isSettingEnable(new HashMap<String, String>());
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
    }

    @Test
    public void loginReachesGameAfterTokenCheck() throws Exception {
        String uid = login("fb1");
        // The token check is the second landing.php post, sent with interface "6", and the game
        // receives the uid together with that check's token.
        Map<String, String> check = server.posts("/landing.php").get(1);
        assertEquals("6", check.get("interface"));
        assertEquals(uid + " " + check.get("token"), logins.get(0));
        // After a login, the game uid also becomes the AppsFlyer customer user id.
        assertEquals(uid, AppsFlyerLib.getInstance().lastCall("setCustomerUserId")[0]);
    }

    @Test
    public void failedLoginOrUnknownTokenShowsStatusAndOpensLoginScreen() throws Exception {
        // With an empty token the server answers -1, so the SDK toasts the status and message and
        // opens the login screen without a "from" extra.
        sdk.auth3rdLogin("fb1", "103", "");
        assertTrue(toastSays("狀態:-1  訊息:  token missing"));
        assertLoginScreenOpened(null);
        // A status "1" reply still has its token checked; the server never issued "forged", so the
        // check fails with -2 and the plugin sees no login.
        sdk.isSuccess(new JSONObject("{\"status\":\"1\",\"msg\":\"\",\"uid\":\"100001\",\"token\":\"forged\"}"));
        assertTrue(toastSays(":-2  訊息:  token invalid"));
        assertLoginScreenOpened(null);
        assertTrue(logins.isEmpty());
    }

    @Test
    public void screensGetTheirReplies() throws Exception {
        RegisterFragmentGameone register = new RegisterFragmentGameone();
        UpgradeFragmentGameone upgrade = new UpgradeFragmentGameone();
        ChangePasswordFragment password = new ChangePasswordFragment();
        game.getFragmentManager().beginTransaction().add(android.R.id.content, register)
                .add(android.R.id.content, upgrade).add(android.R.id.content, password).commitNow();
        // Both registration screens fetch an account name when they are attached, so the test
        // waits until each one shows a name.
        assertTrue(Host.idleUntil(() -> !acc(register).isEmpty() && !acc(upgrade).isEmpty()));
        // The two names come from one sequence, so they are g000001 and g000002 in either order,
        // which is why they also differ.
        assertTrue(acc(register).matches("g00000[12]"));
        assertNotEquals(acc(register), acc(upgrade));
        // Before any login there is no valid token, so the server rejects the change with -2.
        password.changePassword("old", "new"); // before any login
        assertTrue(toastSays(":-2  訊息:  token invalid"));
        login("fb1");
        password.changePassword("old", "new");
        assertTrue(toastSays(":1  訊息:  password changed"));
    }

    @Test
    public void friendListAndPlainRepliesReachTheirCallback() throws Exception {
        String uid = login("fb1");
        // The friend list returns only the ids that have a game account, here fb1 with its uid.
        sdk.getFriendList(uid, new String[]{"fb1", "fb2"}, "103", "t", callBack);
        sdk.conversion(uid, server.baseUrl() + "/conversion", Map.of("media_source", "ads"), callBack);
        assertTrue(Host.idleUntil(() -> replies.size() == 2));
        assertTrue(replies.contains("1 [{\"uid\":\"" + uid + "\",\"gameacc\":\"fb1\"}]"));
        // The conversion reply carries an empty data array.
        assertTrue(replies.contains("1 []"));
        assertEquals("ads", server.posts("/conversion").get(0).get("media_source"));
    }

    @Test
    public void emptyReplyShowsReconnectBoxThatResendsOnlyWithDialogOn() throws Exception {
        // This first request shows the server answers, so the failure that follows comes from the
        // closed port alone.
        sdk.getFriendList("u", new String[0], "103", "t", callBack);
        assertTrue(Host.idleUntil(() -> replies.size() == 1));
        String down;
        // Binding port 0 picks a free port, and closing the socket at once leaves a url on which
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            down = server.baseUrl().replaceAll(":\\d+$", ":" + socket.getLocalPort());
        }
        // This request to the closed port also fails, but it shows no reconnect box; the count
        // below depends on that.
        sdk.conversion("u", down, new HashMap<String, String>(), callBack);
        // Copies the friend-list post, so the resend can be compared field by field.
        HashMap<String, String> last = new HashMap<>(server.posts("/landing.php").get(0));
        // The true argument turns on the reconnect box for an empty reply.
        new AsyncNetworking(game, null, last, sdk, sdk.getLayout(), down, true, callBack).execute();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Exactly one box besides loading dialogs means that only the request with the box turned
        // on showed one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("連線失敗", shadowOf(box).getTitle());
        // The positive button resends the request, and the reply then reaches the same callback.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> replies.size() == 2));
        assertEquals(last, server.posts("/landing.php").get(1));
    }

    @Test
    public void settingsAreAppliedAndReachGameOnce() throws Exception {
        requestSettings();
        PrefAdapter first = sdk.getMgoConfig().getPrefAdapter();
        // A second request: a new PrefAdapter instance shows the settings were applied again,
        // while onSetting is still called only once.
        sdk.isSettingEnable(new HashMap<String, String>());
        assertTrue(Host.idleUntil(() -> sdk.getMgoConfig().getPrefAdapter() != first));
        assertEquals(1, settings.size());
        // hidden: no preferences item has id "1"
        assertTrue(new JSONObject(settings.get(0)).getJSONObject("").getBoolean("hidden"));
        assertEquals(server.baseUrl() + "/share", sdk.getMGOFacebook().getShareUrl());
        assertEquals(server.baseUrl() + "/invite", sdk.getMGOFacebook().inviteUrl);
        // The preferences list holds two entries, and the second has id "2" and the title checked
        // below.
        assertEquals(2, first.getCount());
        assertEquals("2 客服中心", first.getPrefList(1).getId() + " " + first.getPrefList(1).getText());
        // The first promo code from the settings is exposed through the billing payment.
        Promo promo = sdk.getGoogleBillingPayment().getPromosCode().get(0);
        assertEquals("promo_pack purchase", promo.getId() + " " + promo.getType());
        // The install page is started with the settings' install url, and the next poll is null,
        // so it was started only once despite two settings replies.
        assertEquals(server.baseUrl() + "/install", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void loginScreenShowsButtonsAndNewsAsSettingsSay() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebookLogin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.googleLogin).getVisibility());
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals("最新消息", ((TextView) news.findViewById(R.id.title)).getText().toString());
        assertEquals(server.baseUrl() + "/news", shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void settingsHideButtonsNewsAndInstallPage() throws Exception {
        // Starts from the full settings and hides both login buttons and the news prompt.
        JSONObject hiding = server.settings().put("forceFacebookHidden", true).put("forceGGHidden", true)
                .put("isPromptUpHotTopic", false);
        // Here the install page's hidden flag is the string "true", not a boolean.
        hiding.getJSONObject("appInstallUrl").put("hidden", "true");
        server.setSettingsOverride(hiding);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
        assertEquals(View.GONE, login.findViewById(R.id.facebookLogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.googleLogin).getVisibility());
        // With the news prompt off, the latest dialog is the loading one rather than a news page.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // No install page was started while its hidden flag is set.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void adidLinkKeepsListedKeysAndClearsByScreenOrLoginSource() throws Exception {
        requestSettings();
        // Discards the first-launch page so later polls only see new starts.
        shadowOf(Host.app()).getNextStartedActivity();
        Statistic statistic = sdk.getStatistic();
        // The adid key sets the adid, k is one of the kept keys and goes into the map sent to the
        // server, and other is not saved.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rtp3d://getAdid?adid=X&k=v&other=1"));
        statistic.parseQueryString(link);
        assertEquals("X", statistic.getAdid());
        assertEquals("v", statistic.getToServer().get("k"));
        // getSaveData answers "" for a key that was never saved.
        assertEquals("", sdk.getSaveData("other"));
        // A second getFirstLaunch starts nothing, because the first-launch page has already been
        // shown.
        statistic.getFirstLaunch();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // With "google" as the login source and a plain activity as the context, clearAdid keeps
        // the adid.
        sdk.setLoginFrom("google");
        statistic.clearAdid();
        assertEquals("X", statistic.getAdid());
        // With RegisterActivity as the context, clearAdid resets the adid to "0".
        sdk.setContext(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        statistic.clearAdid();
        assertEquals("0", statistic.getAdid());
        // the login carries the listed keys; its source "" is listed, so the adid is cleared
        sdk.setContext(game);
        statistic.parseQueryString(link);
        sdk.setLoginFrom("");
        login("fb1");
        // Post 1 of this login is its token check, and it carries both the kept key and the adid.
        assertEquals("v", server.posts("/landing.php").get(1).get("k"));
        assertEquals("X", server.posts("/landing.php").get(1).get("adid"));
        assertEquals("0", statistic.getAdid());
    }
}
