/*
 * Acts as a launch trampoline that copies player preferences into the package-named prefs file
 * when that file is empty, then starts CustomUnityPlayerActivity with the incoming extras and no
 * animation, and finishes itself. The copy reads the prefs files named after each listed activity
 * class and keeps only Integer, Float and String values.
 */
package com.dorvalia.rtp3d;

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

      String[] activitiesNames = new String[] {
              "com.dorvalia.rtp3d.CustomUnityPlayerActivity",
              "com.dorvalia.rtp3d.CustomUnityPlayerNativeActivity",
      };

      // Ensure playerprefs are copied from old to new activity
      copyPlayerPrefs(this, activitiesNames);

      Class<?> activityClass;
      try {
          // Only the first name is launched; the second is listed so that its prefs are also
          // copied.
          activityClass = Class.forName(activitiesNames[0]);
          Intent intent = new Intent(this, activityClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

          // Forward the launch extras to the player activity
          Bundle extras = getIntent().getExtras();
          if(extras != null)
          {
              //add to intent
              intent.putExtras(extras);
          }

          startActivity(intent);
      } catch (ClassNotFoundException e) {
          e.printStackTrace();
      } finally {
          // Runs whether or not the class was found, so this activity closes itself even when the
          // lookup fails.
          finish();
      }
  }

  /*
   * Called during initialization of new activity. Will only copy if new activity
   * prefs file has no entries (i.e. was just installed).
   */
      @SuppressWarnings("unchecked")
      protected static void copyPlayerPrefs(Context askContext, String[] oldActivitiesNames)
      {
          String prefsName = askContext.getPackageName();
          SharedPreferences playerPrefs = askContext.getSharedPreferences(prefsName, 0);
          // Any existing entry means the new prefs were already populated, so nothing is copied or
          // overwritten.
          if (!playerPrefs.getAll().isEmpty())
          {
              return;
          }

          SharedPreferences.Editor e = playerPrefs.edit();
          for (String oldActivityName : oldActivitiesNames)
          {
              SharedPreferences oldActivityPlayerPrefs = askContext.getSharedPreferences(oldActivityName, 0);
              Map<String, ?> entries = oldActivityPlayerPrefs.getAll();
              if (entries.isEmpty())
              {
                  continue;
              }

              for (Map.Entry<String, ?> entry : entries.entrySet())
              {
                  Object v = entry.getValue();
                  // These are exact class checks, so Boolean, Long and string-set values fall
                  // through and are dropped.
                  if (v.getClass() == Integer.class)
                  {
                      e.putInt(entry.getKey(), ((Integer)v).intValue());
                  }
                  else if (v.getClass() == Float.class)
                  {
                      e.putFloat(entry.getKey(), ((Float)v).floatValue());
                  }
                  else if (v.getClass() == String.class)
                  {
                      e.putString(entry.getKey(), ((String)v));
                  }
              }

              // Commits once per old file with entries; a key in a later file overwrites the same
              // key from an earlier one.
              e.commit();
          }
      }
  }
