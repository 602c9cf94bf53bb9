/*
 * Bridges a Unity game to Android notifications. It schedules local alarms, builds system
 * notifications, passes notification data to Unity when the app is in front, and starts push
 * registration. A lazily created singleton looks up Unity's player class once by reflection, in
 * its constructor. Later calls read the current Unity activity through the found field and deliver
 * messages through the found send method. Data from an alarm or a push goes through
 * AlarmManagerRecv or GCMListenerService into WS_generateNotification. It comes back as the
 * notification intent's "notificationData" extra, which WS_checkForNotifications reads from the
 * activity's intent. Registration calls hand off to static fields and methods of PnoteUtil.
 */
package com.dorvalia.rtp3d;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorvalia.rtp3dmy.AlarmManagerRecv;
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
    public static  String TAG ="WSGCM";
    protected   static WSGCMService _instance;
    private Random random=new Random();

    /**
     * Creates the single instance on the first call only. At that moment, if a Unity activity
     * exists, any notification data in its intent is passed on; later calls never check again.
     * _instance is assigned before that check because isActivityAlive and WS_checkForNotifications
     * read the static field.
     */
    public static WSGCMService instance()
    {
        if( _instance == null )
        {
            _instance = new WSGCMService();
            if( _instance.isActivityAlive() ){

                _instance.WS_checkForNotifications();
            }
        }
        return _instance;
    }
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;



    /*
     * 在前台，则通知给Unity
     *  反之，返回false，由调用者自行处理。
     */
    public boolean WS_receivedNotification(String data){
        if(isActivityAlive() && isAppInForeground(getActivity())){
            Log.i(TAG,"app  foreground. send notification to Unity");
            UnitySendMessage("notificationReceived", data);
            return true;
        }
        return false;
    }


    /**
     * Return if near app is in foreground
     */
    private boolean isAppInForeground(Context context) {
        // Any failure counts as not in foreground. From Android 5 on, getRunningTasks lists only
        // the caller's own tasks, so the importance of this process is asked instead.
        if (context == null) return false;

        try {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        catch (Exception e) { return false; }
    }

    /**
     * Sets a one-shot alarm that broadcasts to AlarmManagerRecv after delayInSeconds. The
     * broadcast carries the texts, the data and the current activity's class name as extras. The
     * returned random id is the PendingIntent request code, and WS_cancelNotification needs that
     * same id.
     */
    public   int WS_scheduleNotification(  long delayInSeconds, String title, String subtitle, String tickerText, String data )
    {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, AlarmManagerRecv.class);

        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("tickerText", tickerText);
        intent.putExtra("data", data);
        intent.putExtra("contextClassName", getActivity().getClass().getName()); // to open rigth view

        int notifyid = random.nextInt();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. For a delay of 60 the trigger is
        // now plus 60000 ms, computed in long arithmetic.
        am.set(AlarmManager.RTC, System.currentTimeMillis()  + delayInSeconds * 1000, pendingIntent);

        Log.i(TAG, "WS_scheduleNotification:" + delayInSeconds + "|" + data + "|" + title + "|" + subtitle + "|" + tickerText);
        return notifyid;
    }


    /**
     * Rebuilds an intent with the same target and request code, so the system matches the
     * PendingIntent made by WS_scheduleNotification; extras are not part of that match. Any
     * failure is logged, not thrown.
     */
    public void WS_cancelNotification(int notifyid) {
        Log.i(TAG, "WS_cancelNotification");

        try {
            Intent intent = new Intent(getActivity(), AlarmManagerRecv.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),  notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // Clears every notification this app has posted, not only the one tied to notifyid.
            NotificationManager notifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancelAll();

        }catch(Exception e){
            Log.e(TAG, "Error cancelling notification: " + e.getMessage());
        }
    }


    /**
     * Reads "notificationData" from the Unity activity's current intent, the extra
     * WS_generateNotification puts on a notification's intent, and offers it to
     * WS_receivedNotification. The boolean result is ignored, so outside the foreground the data
     * goes nowhere. Needs _instance and its activity to be set.
     */
    public void WS_checkForNotifications()
    {
        Intent intent =  _instance.getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            WS_receivedNotification(bundle.getString("notificationData"));
        }
    }

    /**
     * Set once by the constructor. They stay null when UnityPlayer or its members cannot be found;
     * getActivity then falls back to the static _activity, and UnitySendMessage falls back to a
     * Toast.
     */
    protected Class<?> _unityPlayerClass;
    protected Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;

    public WSGCMService()
    {
        try
        {
            _unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
            _unityPlayerActivityField = this._unityPlayerClass.getField( "currentActivity" );
            // The send method is looked up with three String parameters: target object, method
            // name and message.
            _unitySendMessageMethod = this._unityPlayerClass.getMethod( "UnitySendMessage", new Class[] { String.class, String.class, String.class } );
        }
        catch( ClassNotFoundException e )
        {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        }
        catch( NoSuchFieldException e )
        {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        }
        catch( Exception e )
        {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    /**
     * Fallback activity, used by getActivity only when the reflected field is absent or reading it
     * throws.
     */
    public static Activity _activity=null;
    /**
     * Reads the reflected field through the static _instance, not this. Any failure, including a
     * field that was never found, gives false.
     */
    protected boolean isActivityAlive()
    {
        Activity activity = null;
        try
        {
            activity = (Activity)_instance._unityPlayerActivityField.get( _instance._unityPlayerClass );
            return activity!= null;
        }
        catch( Exception e )
        {
        }

        return false;
    }
    /**
     * A null read from the field is logged and returned as is. Only an exception or an absent
     * field falls back to _activity, which may be null too.
     */
    protected Activity getActivity()
    {
        Activity activity = null;
        if( _unityPlayerActivityField != null) {
            try {
                activity = (Activity) this._unityPlayerActivityField.get(this._unityPlayerClass);
                if(activity==null)
                {
                    Log.e(TAG, "Activity does not exist. ");
                }
            } catch (Exception e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
                activity=_activity;
            }

        }else if(_activity!=null){
            activity=_activity;
        }

        return activity;
    }

    /**
     * The first argument names the Unity object that receives the call, so methodName must be a
     * script method on an object called WSGCMService. Without the reflected method, the text is
     * shown as a long Toast on the current activity instead.
     */
    protected void UnitySendMessage( String methodName, String parameter )
    {
        parameter = parameter == null ? "" : parameter;
        if( _unitySendMessageMethod != null )
        {
            try
            {
                this._unitySendMessageMethod.invoke(null, "WSGCMService", methodName,  parameter);
            }
            catch( IllegalArgumentException e )
            {
                Log.i(TAG,  "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch( IllegalAccessException e )
            {
                Log.i(TAG,  "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch( InvocationTargetException e )
            {
                Log.i(TAG,  "could not find UnitySendMessage method: " + e.getMessage());
            }
        }else
        {
            Toast.makeText(getActivity(), "UnitySendMessage:\n" + methodName + "\n" + parameter, Toast.LENGTH_LONG).show();
            Log.i(TAG, "UnitySendMessage: EtceteraAndroidManager, " + methodName + ", " + parameter);
        }

    }


    /**
     * Posts a text-only notification; its title is the app name and its tap target is the native
     * player activity. Null or empty content posts nothing.
     */
    public void WS_generateNotification_easy(String content )
    {
        Activity activity=getActivity();
        if(!"".equals(content) && content !=null) {
            WSGCMService.WS_generateNotification(activity, content, null, null, null,null);
        }
    }


    /**
     * Serves as both the notification id and the PendingIntent request code. It goes up by one
     * only after a notification is posted, so each new notification sits beside earlier ones
     * instead of replacing them.
     */
    static int mNotificationId=0;

    /**
     * Builds and posts a notification titled with the app name and showing content. A tap opens
     * the activity named by the options' "contextClassName", or CustomUnityPlayerNativeActivity
     * when options is null. launch, mid and the options' "data" (as "notificationData") travel on
     * that intent. Icons and the app name are found by resource name, so the package must define
     * app_icon and app_name, plus app_icon_trans from Android 5 on. An exception while building
     * the intent or notification leaves it null: nothing is posted and the counter does not move.
     */
    public static void WS_generateNotification(Context context, String content,  String launch, String mid, String soundUri, Bundle options) {
        String packageName =context.getPackageName();
        int appIconResId = context.getResources().getIdentifier("app_icon", "drawable", packageName);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int appNameId = context.getResources().getIdentifier("app_name", "string",  context.getPackageName());
        String appName=context.getString(appNameId);

        Notification notification = null;

        try {
            ComponentName componentName=null;
            // AlarmManagerRecv passes the alarm's extras here; the push and easy paths pass null.
            if(options!=null){
                componentName= new ComponentName(packageName, options.getString("contextClassName"));
            }
            DexFile df;
            try {
                df = new DexFile(context.getPackageCodePath());
                for (Enumeration<String> iter = df.entries(); iter.hasMoreElements();) {
                    String className = iter.nextElement();
                    Log.i(TAG, "WS_generateNotification: " + className);
                }
                df.close();
            } catch (IOException e) {
                Log.e(TAG, "WS_generateNotification:IOException",e );
            }

            Log.i(TAG,"WS_generateNotification:  n class namedddd:");
            {
                String nativeClassName = "com.dorvalia.rtp3dmy.CustomUnityPlayerNativeActivity";
                if(instance().getActivity()!=null){
                    instance().getActivity().getClass();

                }

                Class<?> nativeClass = Class.forName(nativeClassName);
            }

            Intent notificationIntent;
            if(componentName!=null){
                notificationIntent= new Intent().setComponent(componentName);
            }else{
                notificationIntent = new Intent(context,  Class.forName("com.dorvalia.rtp3dmy.CustomUnityPlayerNativeActivity"));

            }

            if (launch != null) {
                notificationIntent.putExtra("launch", launch);
            }
            if (mid != null) {
                notificationIntent.putExtra("mid", mid);
            }
            // SINGLE_TOP lets a target activity already on top receive the intent in onNewIntent
            // instead of starting a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(options!=null){
                notificationIntent.putExtra("notificationData", options.getString("data"));//原始的放进去
            }
            // The notification id is the request code, so a new notification to the same activity
            // leaves the intent held by an earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, mNotificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), appIconResId);
            int useIconId=appIconResId;

            // From Android 5 on, the small icon becomes app_icon_trans while the large icon stays
            // app_icon.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                useIconId = context.getResources().getIdentifier("app_icon_trans", "drawable", packageName);
            }
            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(useIconId).setLargeIcon(icon).setContentTitle(appName).setWhen(when).setContentText(content).setContentIntent(contentIntent);
            // A null or empty soundUri falls back to the default notification sound, then alarm,
            // then ringtone, stopping at the first that exists. A given soundUri is parsed as is.
            // An error here leaves the notification silent, but it is still posted.
            try {
                // set the notification sound
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if((soundUri == null || soundUri.equals(""))){
                    if (alarmSound == null) {
                        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        if (alarmSound == null) {
                            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                    }
                }else{
                    alarmSound= Uri.parse(soundUri);
                }


                if(alarmSound!= null)
                {
                    builder.setSound(alarmSound);
                }
            }
            catch(Exception e) {
            }
            notification = builder.build();
        }catch(Exception e){
            Log.e(TAG, "WS_generateNotification: class  not found!!", e);
        }
         if(notification != null ) {
             // flag notification as auto cancel
             notification.flags |=Notification.FLAG_AUTO_CANCEL;
             notificationManager.notify(mNotificationId, notification);
             mNotificationId++;
         }
    }

    // Methods we'll be calling from Unity
    public void SetGCMInfo_(String base_url, String app_id, String api_ver)
    {
        // The three settings are stored in PnoteUtil's static fields before keepServer is called
        // with the current activity.
        PnoteUtil.BASE_URL = base_url;
        PnoteUtil.APP_ID = app_id;
        PnoteUtil.API_VERSION = api_ver;
        PnoteUtil.keepServer(getActivity());
        Log.i(TAG,"SetGCMInfo_");
    }

    /**
     * GUID and SERVERID are stored only when both are non-null. They stay stored even when
     * registration then stops for a missing RegistrationId or a false needReg. registDevice runs
     * only after all four checks pass.
     */
    public void Regist_(String guid, String serverId)
    {
        if(guid==null){
            Log.i(TAG,"guid==null");
           return;
        }

        if(serverId==null  ){
            Log.i(TAG,"serverID==null");
            return;
        }
        PnoteUtil.GUID = guid;
        PnoteUtil.SERVERID = serverId;
        
        if(PnoteUtil.RegistrationId ==null){
            Log.i(TAG,"no RegistrationId");
            return;
        }
        if(!PnoteUtil.needReg){
            Log.i(TAG,"no needReg");
            return;
        }
        Activity activity = getActivity();
        PnoteUtil.registDevice(activity, PnoteUtil.RegistrationId);
        Log.i(TAG,"Regist_");
        return;
    }

    public void Unregist_()
    {
        // Does nothing until a RegistrationId exists.
        if(PnoteUtil.RegistrationId ==null){
           return;
        }
        Activity activity = getActivity();
        PnoteUtil.unregistDevice(activity, PnoteUtil.RegistrationId);
        Log.i(TAG,"Unregist_");
        return;
    }

    public void SendMessage_(String to, String title, String body)
    {
        // Passes the application context rather than the activity; getActivity must return
        // non-null here or the call throws.
        PnoteUtil.sendMessage(getActivity().getApplicationContext(), title, body, to, "1");
    }
    /**
     * Starts registration with the current Unity activity.
     */
    public void InitService_() {
        Log.i(TAG,"InitService_");
        final Activity activity = getActivity();
        InitWGCMService(activity);
    }

    /**
     * The check runs on the UI thread because checkPlayServices may show an error dialog on the
     * activity. The registration service starts only when the check succeeds.
     */
    public void InitWGCMService(final Activity context) {

        context.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Start WSGCMRegistrationIntentService.");
                if (checkPlayServices(context)) {
                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(context, WSGCMRegistrationIntentService.class);
                    context.startService(intent);
                }else{
                    Log.i(TAG, "checkPlayServices fail.");
                }
            }
        });
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Activity context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false, even a resolvable one whose dialog was
        // shown. PLAY_SERVICES_RESOLUTION_REQUEST is the request code that dialog reports back to
        // the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG,"apiAvailability.isUserResolvableError(resultCode):" + resultCode );
                apiAvailability.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            Log.i(TAG,"resultCode:" + resultCode );
            return false;
        }
        return true;
    }

}
