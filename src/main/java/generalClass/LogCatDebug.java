/*
 * Gates debug logging on a constant switch plus membership of the set device ID in a fixed list.
 * It also detects a test build by whether a test class can be loaded.
 */
package generalClass;

import android.util.Log;

import java.util.Arrays;

/**
 * 控制 LogCat 调试讯息是否输出
 *
 * @package generalClass
 */
public class LogCatDebug {


    private String deviceId;
    private static final Boolean isEnableDebug = true;
    private static final String[] debugDeviceId = {"ffffffff-fe41-f771-ffff-ffff8437ecd1", "00000000-332b-68f1-ffff-ffffef05ac4a"};

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeviceId() {
        return this.deviceId;
    }
    public Boolean getIsEnableDebug() {
        // False when deviceId is unset (null) or not in the list, whatever the switch says.
        return isEnableDebug && Arrays.asList(debugDeviceId).contains(this.getDeviceId());
    }
    
    // ---------- debug ----------
    public void debug(String tag, String msg){
        if(this.getIsEnableDebug()) {
            Log.d(tag, msg);
        }
    }

    public static boolean isTestMode() {
        boolean bReturn = false;

        try
        {
            // Loading succeeds only when the test class is on the classpath; any failure means
            // normal mode.
            Class.forName("com.syvinia.androidTest.TransactionTest");
            bReturn = true;
            Log.d("DEBUG_MSG", "is test mode = true");
        }
        catch (Exception e)
        {
            bReturn = false;
            Log.d("DEBUG_MSG", "is test mode = false");
        }

        return bReturn;
    }
}
