/*
 * Robolectric tests that drive GameSDK's Layout, PrefListener and Redirect and check what the user
 * would see: web-page dialogs with their title and loaded url, the preferences menu and the pages
 * it opens, confirmation boxes whose buttons run callbacks or start the login screen, and the
 * loading dialog. Each test resets state through Fresh.start and builds a plain activity to act as
 * the game. It registers an IPlugin that records every onSetting call, so a test can wait for the
 * settings reply before checking screens. Started activities are taken one at a time from the
 * application's shadow queue.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.syvinia.R;
import com.syvinia.loginsdk.LoginActivity;
import com.syvinia.preferences.ChangePasswordFragment;
import com.syvinia.preferences.PlatformActivity;

import example.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import testsupport.Fresh;
import unity_plugin.IPlugin;

/** J12 (web pages), J13 (preferences menu) and J14 (prompts) through Layout, PrefListener and Redirect. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private StandInServer server;
    private GameSDK sdk;
    private Activity game;
    /**
     * Holds each setting string handed to the plugin, in order; once it is non-empty, the settings
     * reply has been handled.
     */
    private final List<String> settings = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Fresh.start has to run before GameSDK.getInstance, because it clears the singleton and
        // resets the server for this test.
        server = Fresh.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GameSDK.getInstance();
        // The SDK works against this plain activity as the game screen for every test here.
        sdk.setContext(game);
        sdk.setIPlugin(new IPlugin() {
            public void onSetting(String setting) {
                settings.add(setting);
            }

            public void onLogin(String uid, String token) {
            }
        });
    }

    /**
     * Reads the header text that a web-page dialog shows in its R.id.title view.
     */
    private static String title(Dialog page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns the url that the dialog's WebView last loaded, as recorded by Robolectric's WebView
     * shadow.
     */
    private static String url(Dialog page) {
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /**
     * Clicks the button and then runs the main looper until it is idle, so that work posted by the
     * click has run before the test checks it, such as a started activity or a callback.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes one started-activity intent from the application's shadow, and null means
     * none is left, so tests call it to discard pages they don't check.
     */
    private Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void pagesOpenInDialogWithTheirTitle() throws Exception {
        Layout layout = sdk.getLayout();
        // Loads the server's full settings, so the news and charge link keys resolve to that
        // server's urls.
        layout.setUrl(server.settings());
        layout.shoWebView("newUrl");
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals("最新消息", title(news));
        assertEquals(server.baseUrl() + "/news", url(news));
        news.findViewById(R.id.close_button).performClick();
        assertFalse(news.isShowing());
        // The third argument is appended to the resolved link, so "/charge" plus "?item=gem60"
        // gives "/charge?item=gem60".
        layout.addWebView("chargeUrl", "charge", "?item=gem60");
        Dialog charge = ShadowDialog.getLatestDialog();
        assertEquals(sdk.getMessage("charge"), title(charge));
        assertEquals(server.baseUrl() + "/charge?item=gem60", url(charge));
        // settings that lack the news and charge links: no news page, the agreement still opens
        layout.setUrl(new JSONObject().put("isPromptUpHotTopic", false).put("agreementUrl", server.baseUrl() + "/terms"));
        layout.shoWebView("newUrl");
        // The same dialog is still the latest one, which shows that no news page opened once the
        // settings lost that link.
        assertSame(charge, ShadowDialog.getLatestDialog());
        // An empty suffix leaves the agreement url exactly as given in the new settings, ending in
        // "/terms".
        layout.addWebView("agreementUrl", "newsTopic", "");
        assertEquals(server.baseUrl() + "/terms", url(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void preferencesMenuOpensChangePasswordOrPlatformPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Building LoginActivity triggers the settings request, and waiting for onSetting makes
        // sure the menu entries exist before it is opened.
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
        // Discards the first-launch page, so the next poll sees only the page the menu starts.
        nextStarted(); // the first-launch page
        sdk.getLayout().setPopUpWindow();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu holds two entries: index 1 starts the platform page, and index 0 switches to
        // the change-password screen.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        Intent page = nextStarted();
        assertEquals(PlatformActivity.class.getName(), page.getComponent().getClassName());
        // Builds the platform activity from the started intent, so the intent's contents decide
        // the title and url that are checked next.
        PlatformActivity platform = Robolectric.buildActivity(PlatformActivity.class, page).setup().get();
        assertEquals("客服中心", ((TextView) platform.findViewById(R.id.title)).getText().toString());
        assertEquals(server.baseUrl() + "/faq", shadowOf((WebView) platform.findViewById(R.id.webView1)).getLastLoadedUrl());
        sdk.getLayout().setPopUpWindow();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Entry 0 starts no activity; instead it puts ChangePasswordFragment into the login
        // screen's content frame, which happens later on the looper, hence the wait.
        assertTrue(Host.idleUntil(() -> login.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChangePasswordFragment));
    }

    @Test
    public void gameOpensChangePasswordThroughLoginScreen() throws Exception {
        // An empty map asks for the settings without extra request fields.
        sdk.isSettingEnable(new HashMap<String, String>());
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
        nextStarted(); // the first-launch page
        // "0" picks the change-password entry, which from the game starts the login screen with
        // "from" set to "game" rather than showing the fragment directly.
        new PrefListener().redirectActivity(sdk.getMgoConfig().getPrefAdapter(), "0");
        Intent intent = nextStarted();
        assertEquals("game", intent.getStringExtra("from"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> login.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChangePasswordFragment));
        // The only landing.php post is the settings request, so building the login screen from the
        // game's intent sent none.
        assertEquals(1, server.posts("/landing.php").size());
    }

    @Test
    public void promptsRunTheirButtons() throws Exception {
        List<String> ran = new ArrayList<>();
        // The runnable belongs to the negative button; the positive button opens the login screen
        // instead.
        sdk.getLayout().confirmBox(game, "稍後", () -> ran.add("later"));
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("訪客模式", shadowOf(box).getTitle());
        click(box, DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The "alert" source tells the login screen it was opened from this box.
        assertEquals("alert", login.getStringExtra("from"));
        // The positive button ran no callback.
        assertTrue(ran.isEmpty());
        sdk.getLayout().confirmBox(game, "稍後", () -> ran.add("later"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        sdk.getRedirect().promptAlert(sdk.getMessage("charge"), () -> ran.add("ok"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The order shows that the negative button's action ran before the alert's OK action.
        assertEquals(List.of("later", "ok"), ran);
        // Neither the negative button nor the alert's OK started an activity.
        assertNull(nextStarted());
        sdk.getLayout().setLoadingScreen();
        // setLoadingScreen shows a ProgressDialog, and dismissLoadingDialog hides that same
        // instance.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        sdk.getLayout().dismissLoadingDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void apiCheckGoesOnToSettingsOrBackToLoginScreen() throws Exception {
        // A status other than "1" produces a toast built as status then message, with the fixed
        // spacing checked below, and opens the login screen.
        sdk.getLayout().addRequestDialog("-3", "key rejected");
        assertEquals("狀態:-3  訊息:  key rejected", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Status "1" goes on to request the settings, after which the charge link resolves to the
        // server url.
        sdk.getLayout().addRequestDialog("1", "");
        assertTrue(Host.idleUntil(() -> !settings.isEmpty()));
        assertEquals(server.baseUrl() + "/charge", sdk.getLayout().getWebViewLink("chargeUrl"));
    }
}
