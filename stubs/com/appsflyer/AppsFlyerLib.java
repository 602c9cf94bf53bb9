// Stand-in for the AppsFlyer SDK's AppsFlyerLib: logs and records each call the project makes.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Each entry is {methodName, arg1, arg2, ...}, oldest first. */
    private final List<Object[]> calls = new ArrayList<>();
    private volatile AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private void record(String name, Object... args) {
        Log.d("AppsFlyerStandIn", name + Arrays.toString(args));
        Object[] entry = new Object[args.length + 1];
        entry[0] = name;
        System.arraycopy(args, 0, entry, 1, args.length);
        synchronized (calls) {
            calls.add(entry);
        }
    }

    /** All calls so far, each as {methodName, args...} (a copy). */
    public List<Object[]> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Method names of all calls so far, in order. */
    public List<String> callNames() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls()) {
            names.add((String) call[0]);
        }
        return names;
    }

    /** Arguments of the latest call of that method, or null if it was never called. */
    public Object[] lastCall(String name) {
        List<Object[]> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i)[0].equals(name)) {
                return Arrays.copyOfRange(all.get(i), 1, all.get(i).length);
            }
        }
        return null;
    }

    /** Forgets the recorded calls and the conversion listener. */
    public void clearCalls() {
        synchronized (calls) {
            calls.clear();
        }
        conversionListener = null;
    }

    /** The listener given to registerConversionListener, for the host to deliver conversion data. */
    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public void sendDeepLinkData(Activity activity) {
        record("sendDeepLinkData", activity);
    }

    public void setCollectIMEI(boolean collect) {
        record("setCollectIMEI", collect);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData", androidId);
    }

    public void setCurrencyCode(String currencyCode) {
        record("setCurrencyCode", currencyCode);
    }

    public void enableUninstallTracking(String senderId) {
        record("enableUninstallTracking", senderId);
    }

    public void startTracking(Application application, String devKey) {
        record("startTracking", application, devKey);
    }

    public void setCustomerUserId(String userId) {
        record("setCustomerUserId", userId);
    }

    /** Records a copy of eventValues. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent", context, eventName, eventValues == null ? null : new HashMap<>(eventValues));
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        record("registerConversionListener", context, listener);
    }

    public void updateServerUninstallToken(Context context, String token) {
        record("updateServerUninstallToken", context, token);
    }
}
