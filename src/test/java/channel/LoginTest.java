/*
 * Robolectric tests that open the login SDK's LoginActivity and click its Facebook or Google
 * button once the server settings show it. Each test answers the sign-in activity and follows the
 * login through the server to the game's IPlugin.onLogin. The plug-in records every uid it
 * receives, and the server's posts show which login form was sent.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syvinia.R;
import com.syvinia.loginsdk.LoginActivity;

import example.Host;

import generalClass.GameSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import testsupport.Fresh;
import unity_plugin.IPlugin;

/** J15, J16: the login screen's Facebook and Google buttons, through to the game. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;
    private final List<String> logins = new ArrayList<>();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        // Set before the activity is built, so the last step of the login finds a plug-in to tell.
        GameSDK.getInstance().setIPlugin(new IPlugin() {
            public void onSetting(String setting) {}
            public void onLogin(String uid, String token) { logins.add(uid); }
        });
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Clicks the button once the settings show it, then gives the login screen the result. */
    private void clickAndAnswer(int button, int resultCode, Intent result) throws Exception {
        View view = activity.findViewById(button);
        // The buttons stay hidden until the settings reply makes them visible, so an earlier click
        // would do nothing.
        assertTrue(Host.idleUntil(() -> view.getVisibility() == View.VISIBLE));
        view.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        // Feeds the result straight back to the activity that started the sign-in, then runs the
        // main looper so that posted work completes.
        shadow.receiveResult(started, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one SDK login sent, for platform. */
    private Map<String, String> login(String platform) {
        // Only interface 1 forms count here, because the token check (interface 6) posts to the
        // same path.
        List<Map<String, String>> sent = server.posts("/landing.php").stream()
                .filter(f -> "1".equals(f.get("interface"))).collect(Collectors.toList());
        // Exactly one, so any cancelled or token-less attempt before it must have sent nothing.
        assertEquals(1, sent.size());
        assertEquals(platform, sent.get(0).get("platform"));
        return sent.get(0);
    }

    @Test
    public void facebookLoginReachesTheGame() throws Exception {
        // a share from the game, after the login screen opened, leaves its button working
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.getInstance().getMGOFacebook().share(game,
                new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://127.0.0.1/page")).build());
        // No current access token exists yet, so this result leads to no login and no saved fbid.
        clickAndAnswer(R.id.facebookLogin, Activity.RESULT_OK, new Intent());
        assertEquals("", GameSDK.getInstance().getSaveData("fbid"));

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb_user_1"));
        // With a token, the same click sends platform "103" with the Facebook user id and token.
        clickAndAnswer(R.id.facebookLogin, Activity.RESULT_OK, new Intent());
        assertTrue(Host.idleUntil(() -> !logins.isEmpty()));
        Map<String, String> form = login("103");
        assertEquals("fb_user_1", form.get("uid"));
        assertEquals("fb-token", form.get("token"));
        assertEquals("fb_user_1", GameSDK.getInstance().getSaveData("fbid"));
        // The game receives the uid the server assigned, not the Facebook id.
        assertEquals(server.gameUid("103", "fb_user_1"), logins.get(0));
        // The final login step finishes the login screen because it is an activity of the login
        // SDK.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInSendsTheAccount() throws Exception {
        // A cancelled Google sign-in sends no login, which login() confirms below by finding only
        // one.
        clickAndAnswer(R.id.googleLogin, Activity.RESULT_CANCELED, new Intent());

        // The account's id and id token become the uid and token of a platform "104" login.
        clickAndAnswer(R.id.googleLogin, Activity.RESULT_OK, new GoogleSignInAccount("g_user", "g-id-token").toResultIntent());
        assertTrue(Host.idleUntil(() -> !logins.isEmpty()));
        Map<String, String> form = login("104");
        assertEquals("g_user", form.get("uid"));
        assertEquals("g-id-token", form.get("token"));
    }
}
