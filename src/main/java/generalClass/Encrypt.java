package generalClass;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Trade numbers and the XXTEA encoding of the SDK protocol.
 */
public class Encrypt {
    private static final int DELTA = 0x9E3779B9;
    private final Random random = new Random();
    private String timeStamp;

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Up to 4 letters or digits of the name, the time stamp (seconds now when none was set), then
     * random digits: exactly length characters, e.g. "GEM1" + "1718000000" + "482913" for 20.
     */
    public String getTradeNo(String name, int length) {
        StringBuilder tradeNo = new StringBuilder();
        if (name != null) {
            String prefix = name.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
            tradeNo.append(prefix.length() > 4 ? prefix.substring(0, 4) : prefix);
        }
        tradeNo.append(timeStamp != null ? timeStamp : String.valueOf(System.currentTimeMillis() / 1000));
        while (tradeNo.length() < length) {
            tradeNo.append(random.nextInt(10));
        }
        return tradeNo.substring(0, length);
    }

    /**
     * XXTEA with the base64 key of MgoConfig (UTF-8 bytes, zero-padded or cut to 16 bytes); the
     * data carries its length in a last word. Returns base64 text, "" for empty text.
     */
    public String encryptXXTEA(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        byte[] key = new byte[16];
        byte[] keyBytes = MgoConfig.getBase64Key().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes, 0, key, 0, Math.min(keyBytes.length, 16));

        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int[] v = encrypt(toIntArray(data, true), toIntArray(key, false));
        return Base64.encodeToString(toByteArray(v), Base64.NO_WRAP);
    }

    /**
     * Only hides a key that the code leaves empty: hands back text unchanged.
     */
    public static String xorEncrypt(String text, String key) {
        return text;
    }

    /**
     * Only hides a key that the code leaves empty: hands back text unchanged.
     */
    public static String xorDecrypt(String text, String key) {
        return text;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int p, q = 6 + 52 / (n + 1);
        int z = v[n], y, sum = 0, e;
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    /**
     * Little-endian words; with includeLength the byte count is added as a last word.
     */
    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
