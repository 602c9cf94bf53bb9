package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backprocess.BatchProcess;

import com.appsflyer.AppsFlyerLib;
import com.dorvalia.rtp3d.PnoteUtil;
import com.dorvalia.rtp3d.WSGCMService;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.syvinia.api.Networking;
import com.unity3d.player.UnityPlayer;

import generalClass.GameSDK;

import googlePlayBilling.IabHelper;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Every test starts from a fresh process: the app's singletons and static fields live as long as
 * Robolectric's sandbox, so they are cleared here. The stand-in server starts first, before
 * MgoConfig reads its url. Requests that an earlier test left in flight finish first, and their
 * replies run while that test's singletons still stand, so that none reaches the new ones.
 */
public class Fresh {

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.get();
        finishPendingRequests();
        server.reset();
        server.setSettingsOverride(null);
        set(GameSDK.class, null, "instance", null);
        set(WSGCMService.class, null, "_instance", null);
        set(WSGCMService.class, null, "_activity", null);
        PnoteUtil.BASE_URL = null;
        PnoteUtil.APP_ID = null;
        PnoteUtil.API_VERSION = null;
        PnoteUtil.GUID = null;
        PnoteUtil.SERVERID = null;
        PnoteUtil.RegistrationId = null;
        PnoteUtil.needReg = false;
        BatchProcess batch = BatchProcess.getInstance();
        set(BatchProcess.class, batch, "callBacks", new LinkedList<BatchProcess.CallBack>());
        set(BatchProcess.class, batch, "workCounter", new AtomicInteger());
        set(BatchProcess.class, batch, "currentCounter", new AtomicInteger());
        UnityPlayer.currentActivity = null;
        UnityPlayer.sent.clear();
        AppsFlyerLib.getInstance().clearCalls();
        IabHelper.resetForTest();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        return server;
    }

    /** Until the main looper has nothing due: a reply that runs may start another request. */
    private static void finishPendingRequests() throws Exception {
        while (true) {
            // AsyncNetworking's execute() queues on this executor, which runs one task after another.
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            queued.await(30, TimeUnit.SECONDS);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().startsWith(Networking.class.getName())) {
                        thread.join(30000);
                        break;
                    }
                }
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
