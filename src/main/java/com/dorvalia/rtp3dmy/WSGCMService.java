/*
 * Bridges a Unity game to Android local notifications and Google Play push registration. A lazily
 * created singleton looks up Unity's player class by reflection once, then reads its current
 * activity on each later call and sends messages to the Unity object named WSGCMService. Local
 * notifications are scheduled as alarm broadcasts keyed by a random request code. A posted
 * notification's tap intent carries the data back under "notificationData", which
 * WS_checkForNotifications reads from the launching intent when the singleton is first made. Push
 * setup writes server settings into PnoteUtil statics, and Regist_ calls registDevice only when a
 * registration id exists and needReg is set.
 */
package com.dorvalia.rtp3dmy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Random;

public class WSGCMService {

    /**
     * These three handles are resolved in order in the constructor, so a failed lookup leaves it
     * and every later one null. getActivity then falls back to _activity, and UnitySendMessage
     * falls back to a toast.
     */
    protected Class<?> _unityPlayerClass;
    protected Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;

    protected static WSGCMService _instance;
    /**
     * Source of the alarm request codes returned by WS_scheduleNotification; nextInt spans the
     * whole int range, so ids may be negative.
     */
    private Random random = new Random();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    public static String TAG = "WSGCM";

    /**
     * Fallback activity, returned by getActivity only when the reflected field is missing or
     * reading it throws.
     */
    public static Activity _activity;
    /**
     * Static counter shared by every posted notification. It is used as both the notify id and the
     * tap-intent request code, then incremented, so posts get 0, 1, 2 and so on and do not replace
     * each other.
     */
    static int  mNotificationId =0;


    /**
     * Each lookup failure is logged and no exception escapes, so construction always succeeds,
     * possibly with null handles.
     */
    public WSGCMService() {
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer" );
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");

            // The static UnitySendMessage takes the target object name, the method name and the
            // message, all as strings.
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[] { String.class, String.class, String.class });
        } catch( ClassNotFoundException e ) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage() );
        } catch( NoSuchFieldException e ) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage() );
        } catch ( Exception e ) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage() );
        }
    }


    /**
     * Creates the singleton on first use. Only on that first call, and only if Unity's activity
     * exists, is the launching intent checked for notification data through
     * WS_checkForNotifications.
     */
    public static WSGCMService instance() {
        if( _instance == null ) {
            _instance = new WSGCMService();
            if (_instance.isActivityAlive()) {
                _instance.WS_checkForNotifications();
            }
        }

        return _instance;
    }

    /**
     * The context is only null-checked; the answer comes from this process's own importance, and
     * only IMPORTANCE_FOREGROUND counts as true.
     */
    private boolean isAppInForeground(Context c){
        if(c==null){
            return false;
        }
        try {
            // From Android 5 on, getRunningTasks lists only the caller's own tasks, so the
            // importance of this process is asked instead. Any exception counts as not foreground.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);

            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }catch (Exception e){
            return false;
        }
    }

    protected boolean isActivityAlive() {
        try {
            // Reads through _instance rather than this, so it needs the singleton already
            // assigned. A null field makes get throw, and the result is false.
            Activity currentActivity = (Activity)_instance._unityPlayerActivityField.get(_instance._unityPlayerClass);
            if (currentActivity != null) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }


    protected Activity getActivity() {
        if( _unityPlayerActivityField != null ) {
            try {
                // The field is static, so get ignores the class object passed as receiver. A null
                // activity is returned as is, not replaced by _activity.
                Activity currentActivity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                if (currentActivity == null) {
                    Log.e(TAG, "Activity does not exist. ");
                }
                return currentActivity;
            } catch (Exception ex) {
                Log.i(TAG, "error getting currentActivity: " + ex.getMessage());
            }
        }

        return _activity;
    }



    public boolean WS_receivedNotification(String data) {
        // Returns true only when the data was handed to Unity's notificationReceived; a missing or
        // background activity returns false and sends nothing.
        if(isActivityAlive() && isAppInForeground(getActivity())){
            Log.i(TAG, "app  foreground. send notification to Unity");
            UnitySendMessage("notificationReceived", data);
            return true;
        }
        return false;
    }




    public int WS_scheduleNotification(long secondsFromNow, String title, String subtitle, String tickerText, String data) {
        Activity activity = getActivity();
        Intent notificationIntent = new Intent(activity, AlarmManagerRecv.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("subtitle", subtitle);
        notificationIntent.putExtra("tickerText", tickerText);
        notificationIntent.putExtra("data", data);
        // The activity's class name travels with the alarm; WS_generateNotification reads a bundle
        // key of the same name to aim the tap intent back at this activity.
        notificationIntent.putExtra("contextClassName", getActivity().getClass().getName());

        int notificationId = random.nextInt();
        // The random id is the request code, so each call gets its own PendingIntent instead of
        // FLAG_UPDATE_CURRENT overwriting an earlier alarm's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. For example, secondsFromNow 60
        // fires at now plus 60000 ms; the multiply is done in long arithmetic.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + secondsFromNow * 1000, pendingIntent);

        Log.i(TAG, "WS_scheduleNotification:"+ secondsFromNow +"|"+data+"|"+title+"|"+subtitle+"|"+tickerText);
        // Callers keep this id to pass to WS_cancelNotification.
        return notificationId;
    }


    public void WS_cancelNotification(int notificationId){
        Log.i(TAG, "WS_cancelNotification");
        try {
            // Extras are ignored when PendingIntents are matched, so an intent for the same
            // receiver with the scheduled id finds that alarm.
            Intent notificationIntent = new Intent(getActivity(), AlarmManagerRecv.class);
            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 取消特定ID的鬧鐘
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            // 取消狀態欄通知

            NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app shows, not only one tied to
            // notificationId.
            nm.cancelAll();
        }catch (Exception e){
            Log.e(TAG, "Error cancelling notification: " + e.getMessage());
        }

    }





    public void WS_checkForNotifications() {
        // Reads the intent that started the activity, where notification taps put their data under
        // notificationData. Any extras trigger a forward; absent data arrives as null, which
        // UnitySendMessage turns into an empty string.
        Intent intent = _instance.getActivity().getIntent();
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            String data = bundle.getString("notificationData");
            WS_receivedNotification(data);
        }
    }


    protected void UnitySendMessage(String methodName, String message ) {
        if( message == null )
            message = "";

        if( _unitySendMessageMethod != null ) {
            try {
                // The method is static, so the receiver is null. The first argument names the
                // Unity game object that receives the call.
                _unitySendMessageMethod.invoke(null, "WSGCMService", methodName, message );
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage() );
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage() );
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage() );
            }
        } else {
            // show a toast
            Toast toast = Toast.makeText(getActivity(),"UnitySendMessage:\n" + methodName + "\n" + message,Toast.LENGTH_LONG);
            toast.show();
            Log.i(TAG, "UnitySendMessage: EtceteraAndroidManager, " + methodName + ", " + message);
        }
    }



    public void WS_generateNotification_easy(String data) {
        // just send the notification to our generator for the current activity
        Activity activity = getActivity();
        // The empty check runs first, but "".equals(null) is false, so both null and empty data
        // are skipped and no notification is posted.
        if(!"".equals(data)&&data!=null) {
            // With no launch, mid, sound or bundle, the default sound is used and the tap intent
            // targets the native activity class.
            WS_generateNotification(activity, data, null, null, null,null);
        }
    }

    // Put the message into a notification and post it.
    public static void WS_generateNotification(Context context,  String msg, String launch, String mid, String sound,Bundle bundle) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Resources are looked up by name at run time, so the drawable app_icon, the string
        // app_name and, from Lollipop on, the drawable app_icon_trans must exist in the app
        // package.
        int icon = resources.getIdentifier("app_icon", "drawable", packageName);
        long when = System.currentTimeMillis();

        int stringId = resources.getIdentifier("app_name", "string", packageName);
        String appName = context.getString(stringId);

        Notification notification;
        try {
            ComponentName componentName = null;

            if(bundle != null) {
                // Set only when a bundle came with the call; its contextClassName picks the
                // activity that a tap opens.
                componentName = new ComponentName(context.getPackageName(),  bundle.getString("contextClassName"));
            }

            try {
                DexFile dexFile = new DexFile(context.getPackageCodePath());
                for(Enumeration<String> e = dexFile.entries(); e.hasMoreElements();)
                {
                    String entry = e.nextElement();
                    Log.i(TAG, "WS_generateNotification: "+entry);
                }
                dexFile.close();
            } catch (IOException e) {
                Log.e(TAG, "WS_generateNotification:IOException",e);
            }



            //------ get native class--
            Log.i(TAG, "WS_generateNotification:  n class namedddd:");

            // This may create the singleton, which in turn can forward the launch intent's data to
            // Unity.
            Activity activity = instance().getActivity();
            if(activity!= null) {
                activity.getClass();
            }
            String nativeClassName = "com.dorvalia.rtp3dmy.CustomUnityPlayerNativeActivity";

            // Runs even when componentName is set. If the class cannot be loaded, the outer catch
            // drops the notification entirely.
            Class<?> nativeClass = Class.forName(nativeClassName);
            Intent notificationIntent = null;
            if(componentName != null) {
                notificationIntent = new Intent().setComponent(componentName);
            } else {
                notificationIntent = new Intent(context, nativeClass);
            }

            if(launch != null) {
                notificationIntent.putExtra("launch",launch);
            }

            if(mid != null) {
                notificationIntent.putExtra("mid",mid);
            }

            // SINGLE_TOP reuses the activity when it is already on top instead of starting a
            // second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if(bundle != null) {
                // The scheduled payload is stored under notificationData, the key
                // WS_checkForNotifications reads when the tap launches the activity.
                notificationIntent.putExtra("notificationData",  bundle.getString("data"));
            }

            // The notification id is the request code, so the tap intent of a previously posted
            // notification is not cancelled.
            PendingIntent contentIntent = PendingIntent.getActivity(context, mNotificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);

            // 5.0適應顯示圖標
            int smallIcon = icon;
            // From Lollipop on, the small icon uses app_icon_trans, since status-bar icons are
            // drawn from the alpha channel only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                smallIcon = resources.getIdentifier("app_icon_trans", "drawable", context.getPackageName());
            }

            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(smallIcon).setLargeIcon(largeIcon)
                    .setContentTitle(appName).setWhen(when).setContentText(msg);
            builder.setContentIntent(contentIntent);

            try {
                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // An explicit sound URI wins. Otherwise the default notification sound is used,
                // then the alarm sound, then the ringtone, whichever is first non-null.
                if(sound == null || sound.equals("")) {
                    if(defaultSound == null) {
                        defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

                        if(defaultSound == null) {
                            defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                    }
                } else {
                    defaultSound = Uri.parse(sound);
                }

                if(defaultSound != null) {
                    builder.setSound(defaultSound);
                }
            } catch(Exception ex) {
                // a malformed sound must not break the notification
            }

            notification = builder.build();
        } catch (Exception ex) {
            // Any failure while building, such as a native class that cannot be loaded, leaves
            // notification null, so nothing is posted and the counter does not advance.
            notification  = null;
            Log.e(TAG, "WS_generateNotification: "+"class  not found!!" ,ex);
        }

        if (notification != null) {
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(mNotificationId, notification);
            mNotificationId++;
        }
    }

    public void SetGCMInfo_(String baseUrl,String appId,String apiVersion){
        // The server settings are set before keepServer is called with the current activity.
        PnoteUtil.BASE_URL=baseUrl;
        PnoteUtil.APP_ID=appId;
        PnoteUtil.API_VERSION=apiVersion;
        PnoteUtil.keepServer(getActivity());
        Log.i(TAG,"SetGCMInfo_");
    }

    public void Regist_(String guid,String serverID) {
        if (guid == null) {
            Log.i(TAG,"guid==null");
            return;
        }
        if(serverID==null){
            Log.i(TAG,"serverID==null");
            return;
        }
        // The ids are stored before the later checks, so they stay set even when registration is
        // skipped for a missing registration id or a false needReg.
        PnoteUtil.GUID=guid;
        PnoteUtil.SERVERID=serverID;
        if(PnoteUtil.RegistrationId==null){
            Log.i(TAG,"no RegistrationId");
            return;
        }
        if(!PnoteUtil.needReg){
            Log.i(TAG,"no needReg");
            return;
        }
        PnoteUtil.registDevice(getActivity(), PnoteUtil.RegistrationId);
        Log.i(TAG,"Regist_");
    }
    /**
     * Does nothing until a registration id exists.
     */
    public void Unregist_() {
        if(PnoteUtil.RegistrationId==null){
            return;
        }
        PnoteUtil.unregistDevice(getActivity(), PnoteUtil.RegistrationId);
        Log.i(TAG,"Unregist_");
    }
    public void SendMessage_(String content,String destId,String title) {
        // Arguments are passed in PnoteUtil's order: destination id, title, then content; the last
        // argument is a fixed "1".
        PnoteUtil.sendMessage(getActivity().getApplicationContext(), destId, title, content, "1");
    }

    public void InitService_(){
        Log.i(TAG,"InitService_");
        InitWGCMService(getActivity());
    }

    public void InitWGCMService(final Activity context) {
        // The work is posted to the UI thread because checkPlayServices may show a dialog, which
        // must be shown from that thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Start WSGCMRegistrationIntentService.");
                if (checkPlayServices(context)) {
                    Intent intent = new Intent(context, WSGCMRegistrationIntentService.class);
                    // The registration service starts only when Play services report SUCCESS.
                    context.startService(intent);
                } else {
                    Log.i(TAG, "checkPlayServices fail.");
                }
            }
        });
    }
    private boolean checkPlayServices(Activity context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false, even after the resolution dialog is shown.
        // With request code 9000, the activity receives that dialog's outcome through
        // onActivityResult.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "apiAvailability.isUserResolvableError(resultCode):" + resultCode);
                apiAvailability.getErrorDialog(context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            Log.i(TAG, "resultCode:" + resultCode);
            return false;
        }
        return true;
    }

}
