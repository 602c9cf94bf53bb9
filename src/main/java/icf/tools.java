/*
 * Provides a process-wide debug flag that gates logging, and builds URLs from a base address plus
 * query parameters. One variant JSON-encodes a whole map and sends it Base64-encoded as a single
 * "v" parameter.
 */
package icf;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class tools{
    public Boolean debugMode = false;
    /**
     * Lazy holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        static final tools INSTANCE = new tools();
    }

    public static tools getInstance()
    {
        return Holder.INSTANCE;
    }

    public static void debugLog(String message)
    {
        if(getInstance().debugMode)
        {
            Log.d("ICFDEBUG",message);
        }
    }

    public static String mapToUrl(String url,HashMap<String, String> data)
    {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<Map.Entry<String, String>> entries = data.entrySet();

        for (Map.Entry<String, String> entry : entries)
        {
            // 利用原生 Uri.Builder
            builder.appendQueryParameter(entry.getKey(),entry.getValue());
        }
        return builder.build().toString();
    }

    public static String getBase64Url(String url, HashMap<String, String> data)
    {
        rsa rsa = new rsa();
        rsa.initKey();
        // The map is JSON-encoded and then Base64-encoded without encryption, giving a URL such as
        // base?v=<base64>, with '+', '/' and '=' percent-escaped by appendQueryParameter.
        String base64Data = rsa.base64Enc(Json.json_encode(data));
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("v",base64Data);
        return mapToUrl(url,dataMap);
    }


}
