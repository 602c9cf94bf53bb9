/*
 * Robolectric tests of MGOFacebook against a StandInServer. Each dialog (link share, image share,
 * app invite and game request) is started for result, and its result is routed through
 * onShareActivityResult to one recording plug-in. The friend list is checked for cached replies
 * and for its error codes. Every test starts a fresh server and makes a new activity GameSDK's
 * context, so all calls go through the shared singleton.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import example.Host;

import generalClass.GameSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInServer;
import testsupport.Fresh;
import unity_plugin.FacebookInvitePlugin;
import unity_plugin.FacebookPlugin;
import unity_plugin.FacebookSharePlugin;

/** J17, J18: Facebook dialogs with their results routed back, and the friend lists. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private StandInServer server;
    private Activity activity;
    private MGOFacebook facebook;
    /** What reached the game's plug-ins, in order. */
    private final List<Object> got = new ArrayList<>();

    /** One recorder for every plug-in type the game hands in. */
    private class Plugin implements FacebookSharePlugin, FacebookInvitePlugin, FacebookPlugin.share,
            FacebookPlugin.GameRequest, FacebookPlugin.api {
        public void onSuccess(Object result) { got.add(result); }
        public void onCancel() { got.add("cancel"); }
        public void onError(Object error) { got.add(error); }
        /**
         * Adds the code, message and list as three separate entries, so one friend-list answer
         * grows got by three.
         */
        public void onFriendListSuccess(String code, String msg, JSONArray list) { got.addAll(Arrays.asList(code, msg, list)); }
        /**
         * Records only the error code, which is what the failure test compares.
         */
        public void onError(String code, String msg) { got.add(code); }
    }

    private final Plugin plugin = new Plugin();

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.getInstance().setContext(activity);
        facebook = GameSDK.getInstance().getMGOFacebook();
    }

    /** The dialog's activity answers OK, and the game's activity hands the result on. */
    private Object answer() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // onShareActivityResult must claim the request code MGOFacebook started, and removing the
        // first entry leaves got empty for the next dialog.
        assertTrue(facebook.onShareActivityResult(started.requestCode, Activity.RESULT_OK, null, activity));
        return got.remove(0);
    }

    @Test
    public void dialogsReachThePlugins() {
        String link = server.baseUrl() + "/share";
        facebook.shareToFriends(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build(), plugin);
        // The link share's result carries the shared link itself as its post id.
        assertEquals(link, ((Sharer.Result) answer()).getPostId());

        facebook.shareImage(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), plugin);
        // The image share's result carries the post id "photos:1".
        assertEquals("photos:1", ((Sharer.Result) answer()).getPostId());

        // The app link set here comes back in the invite result's data under applinkUrl.
        facebook.setUrl(server.baseUrl() + "/invite", link);
        facebook.setFacebookInvitePlugin(plugin);
        facebook.inviteFriends(activity, new HashMap<>());
        assertEquals(server.baseUrl() + "/invite", ((AppInviteDialog.Result) answer()).getData().getString("applinkUrl"));

        facebook.sendGameRequest(activity, "come", "f1,f2", plugin);
        // The comma-separated recipients come back as a list, so "f1,f2" gives [f1, f2].
        assertEquals(Arrays.asList("f1", "f2"), ((GameRequestDialog.Result) answer()).getRequestRecipients());

        // A request code MGOFacebook did not start (9001) is not claimed, and nothing reaches the
        // plug-in.
        assertFalse(facebook.onShareActivityResult(9001, Activity.RESULT_OK, null, activity));
        assertTrue(got.isEmpty());
    }

    @Test
    public void playedFriendsGetUidsThenComeFromTheCache() throws Exception {
        GameSDK.getInstance().auth3rdLogin("fb_friend_1", "103", "t1");
        // The login posts twice to /landing.php, first interface 1 and then the token check
        // (interface 6), so the friend becomes known to the server before the list is asked for.
        assertTrue(Host.idleUntil(() -> server.posts("/landing.php").size() == 2));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "me"));
        Profile.setCurrentProfile(new Profile("me"));

        // The first played list comes from the network: code "1", then a message, then the array,
        // where the logged-in friend has a game uid and the second friend has none.
        facebook.getFriendList(activity, "played", 10, plugin);
        assertTrue(Host.idleUntil(() -> got.size() == 3));
        assertEquals("1", got.get(0));
        JSONArray friends = (JSONArray) got.get(2);
        assertEquals(server.gameUid("103", "fb_friend_1"), friends.getJSONObject(0).getString("uid"));
        assertFalse(friends.getJSONObject(1).has("uid"));

        got.clear();
        facebook.getFriendList(activity, "played", 10, plugin);
        // The second call answers at once from the cache with the very same array object, and the
        // count stays at three posts, so only the first call reached the server.
        assertEquals(Arrays.asList("1", "從資料中存取朋友名單", friends), got);
        assertEquals(3, server.posts("/landing.php").size());
    }

    @Test
    public void friendListFailures() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "me"));
        facebook.getFriendList(activity, "inviteable", 5, plugin);
        assertTrue(Host.idleUntil(() -> got.size() == 1));
        // The inviteable kind hands the raw Graph response to onSuccess instead of a friend list.
        GraphResponse invitable = (GraphResponse) got.remove(0);
        assertEquals("inv_1", invitable.getJSONObject().getJSONArray("data").getJSONObject(0).getString("id"));

        facebook.getFriendList(activity, "played", 5, plugin);
        assertTrue(Host.idleUntil(() -> got.size() == 1));
        // No login was sent in this test, and here played fails with "-9".
        assertEquals("-9", got.remove(0));

        // An access token whose token string is empty gives "-4".
        AccessToken.setCurrentAccessToken(new AccessToken("", "me"));
        facebook.getFriendList(activity, "played", 5, plugin);
        assertTrue(Host.idleUntil(() -> got.size() == 1));
        assertEquals("-4", got.remove(0));

        AccessToken.setCurrentAccessToken(null);
        facebook.getFriendList(activity, "played", 5, plugin);
        // With no access token at all, an activity is started for result, and "-8" reaches the
        // plug-in only once answer() returns that result.
        assertEquals("-8", answer());
    }
}
