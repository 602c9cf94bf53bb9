package com.dorvalia.rtp3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.appsflyer.AppsFlyerLib;
import com.dorvalia.rtp3dmy.CustomUnityPlayerActivity;
import com.dorvalia.rtp3dmy.CustomUnityPlayerNativeActivity;
import com.dorvalia.rtp3dmy.CustomUnityPlayerProxyActivity;
import com.dorvalia.rtp3dmy.GCMListenerService;
import com.dorvalia.rtp3dmy.WSGCMMyInstanceIDListenerService;
import com.google.android.gms.gcm.GcmPubSub;
import com.unity3d.player.UnityPlayer;

import example.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private static final String PKG = "com.dorvalia.rtp3dmy";
    private StandInServer server;
    /**
     * Set by game(); j9 never calls game(), so there it stays null.
     */
    private WSGCMService push;

    @Before
    public void setUp() throws Exception {
        // The assertions read this server's records of devices, posts, counters, messages and
        // logs.
        server = Fresh.start();
    }

    /** The game's activity in front of Unity, launched with no extras; the game's singleton, given the push server. */
    private Activity game() {
        // setup() takes the activity through create, start and resume, so the game's launch work
        // is done before the singleton is fetched.
        Activity game = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        push = WSGCMService.instance();
        push.SetGCMInfo_(server.pushUrl(), "rtp3d", "1");
        return game;
    }

    private void register() throws Exception {
        game();
        // The guid and server id given here are the ones j2 later finds on the registered device.
        push.Regist_("player-1", "server-7");
        // With the Play services package present, InitService_ goes on to start its services;
        // j2_withoutPlayServices shows the other branch, a dialog and no service.
        Host.installPackage("com.google.android.gms");
        push.InitService_();
        // Runs the services that InitService_ asked to start; the token and the server
        // registration awaited next come from them.
        Host.runStartedServices();
        // Exactly one device on the server and needReg cleared together mark the registration as
        // finished.
        assertTrue(Host.idleUntil(() -> server.devices().size() == 1 && !PnoteUtil.needReg));
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the shadow manager holds, in no set order.
        return shadowOf(nm).getAllNotifications();
    }

    /** The posted notification with this text (the manager keeps no order), or null. */
    private static Notification posted(String text) {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // matches only a search for "null" and needs no null check.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    private static Intent tap(Notification n) {
        // The intent that a tap on the notification's PendingIntent would start, as the shadow
        // saved it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Android 5 and later list only the caller's own tasks, whether it is in front or not. */
    private static void ownTaskListed() {
        // One task whose top activity is the game's player, so a check of running tasks sees the
        // game's own task listed.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(PKG, CustomUnityPlayerActivity.class.getName());
        shadowOf(activityManager()).setTasks(Collections.singletonList(task));
    }

    private static void gameInFront(boolean front) {
        // The game's package as the only running process, under this process's id; its importance
        // is what a front-or-background check sees.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(PKG, Process.myPid(), null);
        // j5 flips this between two sends of the same alarm to take both the notification branch
        // and the in-front branch.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void j1_proxyCopiesOldPrefsOnceAndOpensPlayerWhichCountsTheMessage() throws Exception {
        game();
        Fresh.start(); // the game set the push server in an earlier run; this tap starts a new process
        Context app = Host.app();
        // Old settings kept in two activity-named files; the proxy is expected to merge both into
        // the package-named file read just below.
        app.getSharedPreferences(PKG + ".CustomUnityPlayerActivity", 0).edit().putInt("level", 3).putFloat("vol", 0.5f).commit();
        app.getSharedPreferences(PKG + ".CustomUnityPlayerNativeActivity", 0).edit().putString("name", "ann").commit();
        Intent launch = new Intent(app, CustomUnityPlayerProxyActivity.class).putExtra("launch", "gift").putExtra("mid", "m1");
        // The launch and mid extras must come through the proxy to the player unchanged.
        Activity proxy = Robolectric.buildActivity(CustomUnityPlayerProxyActivity.class, launch).setup().get();

        SharedPreferences prefs = app.getSharedPreferences(PKG, 0);
        assertEquals(3, prefs.getInt("level", 0));
        assertEquals(0.5f, prefs.getFloat("vol", 0), 0);
        assertEquals("ann", prefs.getString("name", null));
        assertTrue(proxy.isFinishing());
        Intent player = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(CustomUnityPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("gift", player.getStringExtra("launch"));
        assertEquals("m1", player.getStringExtra("mid"));

        // Three launches follow: m1 in the rtp3dmy player, m2 in the rtp3d player, and one whose
        // mid is removed, which must send no counter.
        ActivityController<?> my = Robolectric.buildActivity(CustomUnityPlayerActivity.class, new Intent(player)).setup();
        ActivityController<?> other = Robolectric.buildActivity(com.dorvalia.rtp3d.CustomUnityPlayerActivity.class,
                new Intent(player).putExtra("mid", "m2")).setup();
        player.removeExtra("mid");
        Robolectric.buildActivity(CustomUnityPlayerActivity.class, player).setup();
        // back from the background, a launch is not counted again; m3 is counted last
        my.pause().resume();
        other.pause().resume();
        Robolectric.buildActivity(CustomUnityPlayerActivity.class, new Intent().putExtra("mid", "m3")).setup();
        // Waiting for m3 is enough because it is counted last; the total of three counter posts
        // then shows that the resumes and the launch without mid added none.
        assertTrue(Host.idleUntil(() -> server.counter("m3") == 1));
        assertEquals(1, server.counter("m1"));
        assertEquals(1, server.counter("m2"));
        assertEquals(3, server.posts("/push/counter").size());

        // A second launch finds the package prefs filled and copies nothing.
        app.getSharedPreferences(PKG + ".CustomUnityPlayerActivity", 0).edit().putInt("level", 9).commit();
        Robolectric.buildActivity(CustomUnityPlayerProxyActivity.class, launch).setup();
        assertEquals(3, prefs.getInt("level", 0));
    }

    @Test
    public void j2_registersDeviceSubscribesAndReRegistersOnTokenRefresh() throws Exception {
        register();
        // The server keys its devices by this token.
        String token = PnoteUtil.RegistrationId;
        Map<String, String> device = server.devices().get(token);
        assertEquals("player-1", device.get("guid"));
        assertEquals("server-7", device.get("server_id"));
        // Registration also subscribes the token to the global topic.
        assertEquals(Arrays.asList("/topics/global"), GcmPubSub.topics(token));

        // Clears the server's records, so the containsKey wait below can only pass through a new
        // registration.
        server.reset();
        // Starting the instance-ID listener stands for a token refresh: the same token must be
        // registered again and handed to AppsFlyer as the uninstall token, the second argument of
        // the recorded call.
        Robolectric.buildService(WSGCMMyInstanceIDListenerService.class).create().startCommand(0, 1);
        Host.runStartedServices();
        assertTrue(Host.idleUntil(() -> server.devices().containsKey(token)));
        assertEquals(token, AppsFlyerLib.getInstance().lastCall("updateServerUninstallToken")[1]);
    }

    @Test
    public void j2_withoutPlayServicesShowsDialogAndStartsNothing() {
        game();
        // No Play services package is installed in this test, so InitService_ must show a dialog
        // and start no service.
        push.InitService_();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void j2_registWithNullGuidOrServerIdRegistersNothing() throws Exception {
        game();
        // Sets the token and the pending flag directly instead of running InitService_.
        PnoteUtil.RegistrationId = "tok";
        PnoteUtil.needReg = true;
        // A null guid or a null server id must post nothing; only the third call registers, which
        // gives one register post with guid player-2.
        push.Regist_(null, "server-7");
        push.Regist_("player-1", null);
        push.Regist_("player-2", "server-7");
        assertTrue(Host.idleUntil(() -> !PnoteUtil.needReg));
        assertEquals(1, server.posts("/push/register").size());
        assertEquals("player-2", server.devices().get("tok").get("guid"));
    }

    @Test
    public void j3j4_unregistAndSendMessageReachPushServer() throws Exception {
        register();
        // The two SendMessage_ calls take their arguments in different orders, as the expected
        // strings show: target, title, content for the rtp3d one and content, target, title for
        // the rtp3dmy one.
        push.Unregist_();
        push.SendMessage_("player-2", "Hi", "come play");
        // Both messages are expected with guid player-1, so the rtp3dmy singleton sends with the
        // guid registered through push.
        com.dorvalia.rtp3dmy.WSGCMService.instance().SendMessage_("Your castle is under attack", "osprey-77", "Alert");
        assertTrue(Host.idleUntil(() -> server.devices().isEmpty() && server.messages().size() == 2));
        List<String> sent = new ArrayList<>();
        for (Map<String, String> msg : server.messages()) {
            sent.add(msg.get("guid") + " > " + msg.get("to") + ": " + msg.get("title") + " / " + msg.get("content"));
        }
        // Sorted because the two messages may reach the server in either order.
        Collections.sort(sent);
        assertEquals(Arrays.asList("player-1 > osprey-77: Alert / Your castle is under attack", "player-1 > player-2: Hi / come play"), sent);
    }

    @Test
    public void j5j6_scheduledAlarmPostsNotificationOrGoesToGameInFrontAndCancelRemovesIt() throws Exception {
        Activity game = game();
        ownTaskListed();
        gameInFront(false);
        // Read before scheduling: a 60-second delay should give a trigger 60000 ms after this,
        // within five seconds.
        long now = System.currentTimeMillis();
        push.WS_scheduleNotification(60, "title", "Come back", "ticker", "data-1");
        // The returned id cancels this second alarm, which leaves only the 60-second one
        // scheduled.
        int other = push.WS_scheduleNotification(120, "title", "Later", "ticker", "data-2");
        push.WS_cancelNotification(other);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);

        // With the game in the background, firing the alarm posts a notification whose tap reopens
        // the game activity with the data as notificationData.
        alarm.operation.send();
        assertTrue(Host.idleUntil(() -> notifications().size() == 1));
        Notification n = posted("Come back");
        assertEquals(game.getClass().getName(), tap(n).getComponent().getClassName());
        assertEquals("data-1", tap(n).getStringExtra("notificationData"));

        // The same alarm with the game in front posts nothing new; the data goes to Unity as
        // WSGCMService.notificationReceived and the count stays at one.
        gameInFront(true);
        alarm.operation.send();
        assertTrue(Host.idleUntil(() -> UnityPlayer.sent.size() == 1));
        assertEquals(Arrays.asList("WSGCMService", "notificationReceived", "data-1"), Arrays.asList(UnityPlayer.sent.get(0)));
        assertEquals(1, notifications().size());
    }

    @Test
    public void j7j8_notificationNowAndPushAlertOpenNativePlayer() throws Exception {
        game();
        push.WS_generateNotification_easy("Your energy is full");
        Intent message = new Intent(Host.app(), GCMListenerService.class)
                .putExtra("alert", "A gift for you").putExtra("launch", "gift").putExtra("mid", "m8");
        // Only the first start carries an alert; an empty alert, a missing alert and an empty easy
        // text must post nothing, which leaves two notifications.
        Robolectric.buildService(GCMListenerService.class, message).create().startCommand(0, 1);
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("alert", "")).create().startCommand(0, 2);
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("mid", "m9")).create().startCommand(0, 3);
        push.WS_generateNotification_easy("");

        assertEquals(2, notifications().size());
        String appName = Host.app().getString(com.syvinia.R.string.app_name);
        Notification now = posted("Your energy is full"), gift = posted("A gift for you");
        assertEquals(appName, now.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(appName, gift.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Both taps open the native player, and the gift tap also keeps the launch extra.
        assertEquals(CustomUnityPlayerNativeActivity.class.getName(), tap(now).getComponent().getClassName());
        Intent tap = tap(gift);
        assertEquals(CustomUnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("gift", tap.getStringExtra("launch"));
        now.contentIntent.send(); // the earlier notification still opens the player

        // Resuming the native player from the gift tap counts m8 and an rtp3d native launch counts
        // m7; m3 is launched last and awaited, as in j1.
        Robolectric.buildActivity(CustomUnityPlayerNativeActivity.class, tap).setup().pause().resume();
        Robolectric.buildActivity(com.dorvalia.rtp3d.CustomUnityPlayerNativeActivity.class, new Intent().putExtra("mid", "m7"))
                .setup().pause().resume();
        Robolectric.buildActivity(CustomUnityPlayerActivity.class, new Intent().putExtra("mid", "m3")).setup();
        assertTrue(Host.idleUntil(() -> server.counter("m3") == 1));
        assertEquals(1, server.counter("m8"));
        assertEquals(1, server.counter("m7"));
    }

    @Test
    public void j9_launchNotificationDataReachesGameWhenSingletonIsMade() {
        // No call to game() here: the launch data must reach UnityPlayer.sent on its own once the
        // activity has made the singleton.
        gameInFront(true);
        Intent launch = new Intent(Host.app(), CustomUnityPlayerActivity.class).putExtra("notificationData", "data-9");
        Robolectric.buildActivity(CustomUnityPlayerActivity.class, launch).setup();
        assertEquals(Arrays.asList("WSGCMService", "notificationReceived", "data-9"), Arrays.asList(UnityPlayer.sent.get(0)));
    }
}
