/*
 * Robolectric tests of ShareInfo and WechatV2. Facebook, LINE and WeChat shares are built from a
 * ShareInfo and checked through the intent each one starts, both when the server's share settings
 * force their own content and when they do not. The WeChat tests copy an asset picture to a shared
 * file and read it back through its content URI. Settings are fetched through
 * GameSDK.isSettingEnable, so every test first sets up a fresh server and makes its activity
 * GameSDK's context.
 */
package channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import example.Host;

import generalClass.GameSDK;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Fresh;

/** J19, J20: share routing by platform, and the WeChat shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.getInstance().setContext(activity);
    }


    /**
     * The game asks for the settings; waits until the server's reply has replaced them (each reply
     * sets a new object) and share.fb.forceServer is as the server has it.
     */
    private void loadSettings() throws Exception {
        // The expected forceServer value is read from the server before asking, so the wait below
        // can tell the new settings from the old ones.
        boolean force = server.settings().getJSONObject("share").getJSONObject("fb").getBoolean("forceServer");
        JSONObject before = new ShareInfo().getSetting();
        GameSDK.getInstance().isSettingEnable(new HashMap<>());
        assertTrue(Host.idleUntil(() -> new ShareInfo().getSetting() != before
                && new ShareInfo().getShareConfig("fb", "forceServer", true) == force));
        // Clears any activities started so far, so that share() reads only the one its own share
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** What the app's ContentResolver reads behind a link, as WeChat would. */
    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = Host.app().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private Intent share(String platform, String content) {
        ShareInfo info = new ShareInfo();
        info.setPlatform(platform);
        info.setContext(activity);
        info.setContent(content);
        info.setTitle("title");
        info.setContentUrl("http://127.0.0.1/page");
        info.setImageUrl("http://127.0.0.1/pic.png");
        info.shareToFriends();
        // A Facebook share is started for result from the activity, while LINE and WeChat shares
        // start through the application.
        return "fb".equals(platform) ? shadowOf(activity).getNextStartedActivityForResult().intent
                : shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void sharesFollowTheServerSettings() throws Exception {
        // Both apps count as installed, so neither share falls back to a toast.
        Host.installPackage("jp.naver.line.android");
        Host.installPackage("com.tencent.mm");
        loadSettings();
        // With forceServer on, the link is replaced by the server's share page with a numeric v
        // parameter, such as .../share?v=12.
        assertTrue(share("fb", "local").getStringExtra("contentUrl").matches("\\Q" + server.baseUrl() + "/share?v=\\E\\d+"));
        // The LINE text comes from the server, including its " #game" ending, rather than from the
        // local content.
        assertEquals("一起來玩 #game", share("line", "local").getStringExtra(Intent.EXTRA_TEXT));
        Intent wechat = share("wechat", "local");
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
        // The WeChat share keeps the local content even while the Facebook and LINE shares are
        // forced.
        assertEquals("local", wechat.getStringExtra(Intent.EXTRA_TEXT));

        JSONObject settings = server.settings();
        settings.getJSONObject("share").getJSONObject("fb").put("forceServer", false);
        settings.getJSONObject("share").getJSONObject("line").put("hiddenExtra", true).remove("forceServer");
        // Turns fb forceServer off and sets line hiddenExtra with line's forceServer removed, then
        // loads the settings again.
        server.setSettingsOverride(settings);
        loadSettings();
        Intent fb = share("fb", "local");
        // With forceServer off, every Facebook field comes from the local ShareInfo.
        assertEquals("http://127.0.0.1/page", fb.getStringExtra("contentUrl"));
        assertEquals("title", fb.getStringExtra("contentTitle"));
        assertEquals("local", fb.getStringExtra("contentDescription"));
        assertEquals("http://127.0.0.1/pic.png", fb.getStringExtra("imageUrl"));
        // hiddenExtra drops the " #game" ending, and the text still comes from the server even
        // though line's forceServer key is gone.
        assertEquals("一起來玩", share("line", "local").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wechatPictureAndMoments() throws Exception {
        // No apps are installed in this test, so both shares only show a toast.
        share("wechat", "hi");
        assertEquals("您需要安裝微信客戶端", ShadowToast.getTextOfLatestToast());
        share("line", "hi");
        // The LINE toast shows only after the main looper runs, unlike the WeChat one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您需要安裝LINE客戶端", ShadowToast.getTextOfLatestToast());

        Host.installPackage("com.tencent.mm");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app ships no asset of its own: a picture the device's assets hold stands for the game's.
        File file = WechatV2.getPicFile(activity, "images/android-logo-mask.png");
        byte[] mask = Files.readAllBytes(file.toPath());
        // The asset is copied to a non-empty file named we7_share_pic.jpg.
        assertTrue(file.getName().equals("we7_share_pic.jpg") && mask.length > 0);
        // The content URI that both shares should carry, under the app's own package name and the
        // sharepic path.
        Uri uri = Uri.parse("content://" + Host.app().getPackageName() + "/sharepic/we7_share_pic.jpg");

        WechatV2.shareWechatFriend(activity, "look", file);
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // A friend share goes through a chooser that wraps the WeChat picture intent.
        Intent picture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", picture.getComponent().getClassName());
        assertEquals(uri, picture.getParcelableExtra(Intent.EXTRA_STREAM));
        // The bytes behind the URI are the copied picture, as WeChat would read them.
        assertArrayEquals(mask, read(uri));

        file = WechatV2.getPicFile(activity, "images/android-logo-shine.png");
        byte[] shine = Files.readAllBytes(file.toPath());
        // A second picture with different bytes goes to the same file name, so the same URI now
        // serves the new bytes, which the moment share checks.
        assertFalse(Arrays.equals(mask, shine));
        WechatV2.shareWechatMoment(activity, "look", file);
        Intent moment = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moment.getComponent().getClassName());
        assertEquals(uri, moment.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(shine, read(uri));
        // The moment share carries its text in the Kdescription extra.
        assertEquals("look", moment.getStringExtra("Kdescription"));
    }
}
