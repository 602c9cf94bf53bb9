/*
 * Robolectric tests of three helpers: RSA keys in rsa, url building in tools, and the debug-log
 * switches in GameSDK and tools.
 */
package icf;

import static org.junit.Assert.*;

import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import example.Host;

import generalClass.GameSDK;
import generalClass.LogCatDebug;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void rsaKeysEncryptAndDecrypt() throws Exception {
        rsa built = new rsa();
        built.initKey();
        // 128 bytes of ciphertext is what a 1024-bit RSA key produces.
        assertEquals(128, rsa.base64Dec(built.encrypt("pay 30")).length);
        String key = built.getKey("public");
        // getKey returns the key as url-encoded Base64, so '/' and '+' appear percent-encoded, and
        // decoding gives back the PUB string.
        assertFalse(key.contains("/") || key.contains("+"));
        assertEquals(built.PUB, URLDecoder.decode(key, "UTF-8"));
        // A key name other than those shown answers "-1".
        assertEquals("-1", built.getKey("secret"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        rsa generated = new rsa();
        generated.mPublicKey = (RSAPublicKey) pair.getPublic();
        generated.mPrivateKey = (RSAPrivateKey) pair.getPrivate();
        rsa other = new rsa();
        // A private key exported by one instance and loaded into another decrypts what the first
        // one encrypted.
        other.mPrivateKey = rsa.setPrivateKey(URLDecoder.decode(generated.getKey("private"), "UTF-8"));
        assertEquals("order 30", other.decrypt(generated.encrypt("order 30")));
    }

    @Test
    public void urlsCarryTheMap() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", "100001");
        data.put("name", "a b&c=d/é");
        // mapToUrl adds the map to a url that already has a query; spaces, '&', '=', '/' and
        // non-ASCII values come back intact.
        Uri url = Uri.parse(tools.mapToUrl("http://127.0.0.1/install?x=1", data));
        assertEquals("/install", url.getPath());
        assertEquals("1", url.getQueryParameter("x"));
        assertEquals("a b&c=d/é", url.getQueryParameter("name"));
        assertEquals("100001", url.getQueryParameter("uid"));

        // getBase64Url puts the whole map as JSON into a single Base64 parameter, "v".
        Uri base64 = Uri.parse(tools.getBase64Url("http://127.0.0.1/install", data));
        assertEquals(1, base64.getQueryParameterNames().size());
        JSONObject decoded = new JSONObject(new String(Base64.decode(base64.getQueryParameter("v"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(data, Json.jsonToMap(decoded));
    }

    @Test
    public void debugLogsOnlyWhenSwitchedOn() throws Exception {
        Fresh.start();
        // The debug switch depends on ANDROID_ID as read at setContext, so setContext is called
        // again after each id change.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "00000000-332b-68f1-ffff-ffffef05ac4a");
        GameSDK.getInstance().setContext(Host.app());
        GameSDK.getInstance().debug("ListedDevice", "shown");
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        GameSDK.getInstance().setContext(Host.app());
        GameSDK.getInstance().debug("OtherDevice", "hidden");
        assertEquals("shown", ShadowLog.getLogsForTag("ListedDevice").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("OtherDevice").isEmpty());
        // Neither id turns on LogCatDebug's test mode.
        assertFalse(LogCatDebug.isTestMode());

        // tools.debugLog writes under "ICFDEBUG" only while debugMode is on, and the finally block
        // turns it off again so later tests start with it off.
        tools.debugLog("off");
        tools.getInstance().debugMode = true;
        try {
            tools.debugLog("on");
        } finally {
            tools.getInstance().debugMode = false;
        }
        assertEquals("on", ShadowLog.getLogsForTag("ICFDEBUG").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("ICFDEBUG").size());
    }
}
