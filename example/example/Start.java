/*
 * Runs the app end to end under Robolectric against a local server and prints each outcome with
 * say. The launcher intent builds the proxy activity, and the intent that the proxy started builds
 * the player activity. The push client is then pointed at the server's push URL, registered and
 * started, and the SDK gets the player activity and a plug-in before settings are requested. Every
 * wait goes through Host.idleUntil and its result is never checked, so a timeout still lets the
 * run go on and print the state it reached.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvalia.rtp3d.PnoteUtil;
import com.dorvalia.rtp3d.WSGCMService;
import com.dorvalia.rtp3dmy.CustomUnityPlayerActivity;
import com.dorvalia.rtp3dmy.CustomUnityPlayerProxyActivity;
import com.google.android.gms.gcm.GcmPubSub;
import com.unity3d.player.UnityPlayer;

import generalClass.GameSDK;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import unity_plugin.IPlugin;

/**
 * The start: the host launches the app under Robolectric against the local stand-in server, then
 * this does what the game does and prints what reaches the game. Run with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.get();
        say("stand-in server at " + server.baseUrl());
        Host.installPackage("com.google.android.gms");

        // The user taps the launcher icon.
        Context app = Host.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity proxy = Robolectric.buildActivity(CustomUnityPlayerProxyActivity.class, launcher).setup().get();
        // Pops the intent that the proxy activity started during setup; the player activity is
        // built from it so it sees that intent's extras.
        Intent player = shadowOf(Host.app()).getNextStartedActivity();
        say("launcher " + proxy.getClass().getName() + " started " + player.getComponent().getClassName()
                + (proxy.isFinishing() ? " and finished" : ""));
        Activity game = Robolectric.buildActivity(CustomUnityPlayerActivity.class, player).setup().get();

        // The game: push notifications.
        WSGCMService push = WSGCMService.instance();
        push.SetGCMInfo_(server.pushUrl(), "rtp3d", "1");
        push.Regist_("player-0001", "server-1");
        push.InitService_();
        Host.runStartedServices();
        // Waits until the server has recorded a device and PnoteUtil.needReg is false, which
        // registDevice clears only on a reply whose status is "1".
        Host.idleUntil(() -> !server.devices().isEmpty() && !PnoteUtil.needReg);
        say("push server devices: " + server.devices());
        say("subscribed topics: " + GcmPubSub.topics(PnoteUtil.RegistrationId));
        push.WS_generateNotification_easy("歡迎回來！");

        // The game: the SDK, its plug-in and the settings.
        final AtomicBoolean settingsArrived = new AtomicBoolean();
        GameSDK sdk = GameSDK.getInstance();
        sdk.setContext(game);
        sdk.setIPlugin(new IPlugin() {
            @Override
            public void onSetting(String setting) {
                say("IPlugin.onSetting " + setting);
                settingsArrived.set(true);
            }

            @Override
            public void onLogin(String uid, String token) {
                say("IPlugin.onLogin " + uid + " " + token);
            }
        });
        // The wait below ends once the plug-in's onSetting has set settingsArrived, or after 10 s.
        sdk.isSettingEnable(new HashMap<String, String>());
        Host.idleUntil(settingsArrived::get);
        // Null when no activity was started after the player intent was popped, and then printed
        // as nothing.
        Intent page = shadowOf(Host.app()).getNextStartedActivity();
        say("first launch opened " + (page == null ? "nothing" : page.getData()));

        for (String[] call : UnityPlayer.sent) {
            say("UnitySendMessage " + String.join(", ", call));
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title and text extras of every notification that the shadow manager has
        // recorded.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            say("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
