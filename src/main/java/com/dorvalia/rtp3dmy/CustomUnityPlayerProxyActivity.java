/*
 * Launch trampoline. It fills this package's shared preferences from the two player activities'
 * files when the package file is empty, then starts CustomUnityPlayerActivity with the same extras
 * and closes itself.
 */
package com.dorvalia.rtp3dmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class CustomUnityPlayerProxyActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] activities = {"com.dorvalia.rtp3dmy.CustomUnityPlayerActivity", "com.dorvalia.rtp3dmy.CustomUnityPlayerNativeActivity"};
        copyPlayerPrefs(this, activities);
        try {
            // Only the first name is launched; the second is used only for copying preferences.
            Class<?> activityClass = Class.forName(activities[0]);
            	
            Intent launchIntent = new Intent(this, activityClass);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Bundle extras = getIntent().getExtras();
            if(extras != null)
                launchIntent.putExtras(extras);

            startActivity(launchIntent);
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // finish runs in finally, so the proxy closes even when the class lookup fails and
            // nothing starts.
            finish();
        }
    }
	
	/**
	 * Copies only when the package-named file has no entries; once a copy writes entries, later
	 * calls return early. Integer, Float and String values are copied and other types are skipped.
	 * One editor collects all files, so a key in both activities' files keeps the later value:
	 * score 5, then 7, ends as 7.
	 */
	protected static void copyPlayerPrefs(Context aContext, String[] aActivities) {
        SharedPreferences sharedPreferences = aContext.getSharedPreferences(aContext.getPackageName(), Activity.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        if(!all.isEmpty())
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        for(String activityName : aActivities){
            sharedPreferences = aContext.getSharedPreferences(activityName, Activity.MODE_PRIVATE);
            all = sharedPreferences.getAll();
            if(!all.isEmpty()){
                for(Map.Entry<String, ?> entry : all.entrySet()){
                    Object v = entry.getValue();
                    if(v.getClass() == Integer.class){
                        editor.putInt(entry.getKey(), (Integer)v);
                    } else if(v.getClass() == Float.class) {
                        editor.putFloat(entry.getKey(), (Float)v);
                    } else if(v.getClass() == String.class) {
                        editor.putString(entry.getKey(), (String)v);
                    }
                }
                editor.commit();
            }
        }
	
	}
}
