/*
 * Loads RSA keys and performs PKCS#1 encryption and decryption, exchanging keys and ciphertext as
 * Base64 text. initKey must run before encrypt, decrypt or getKey, because those read the
 * mPublicKey and mPrivateKey fields that it fills. With AutoGenKey set it generates a fresh
 * 1024-bit pair; otherwise it parses the PUB and PRI strings. The static helpers turn Base64 text,
 * optionally wrapped in PEM lines, into key objects. Failures are printed or swallowed and show up
 * to the caller as null results.
 */
package icf;

import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class rsa {

    // ==========================
    // = 設定使用RSA Key的模式方式 =
    // （一自動產生, 二手動指定）
    // ==========================
    private static boolean AutoGenKey = false; 				// true 自動產生key值 , false 手動指定key值

    // ---------------------
    // key值參數
    // ---------------------
    public RSAPrivateKey mPrivateKey; 						// 私鑰
    /**
     * Both keys are null until initKey succeeds; encrypt needs the public key and decrypt the
     * private one.
     */
    public RSAPublicKey mPublicKey; 						// 公鑰
    // ---------------------
    public String PUB = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbVt+w7ysyo8kCuApox8IQDZiBoj6zy68PgEw4gg9YM7npvG+fJoxbAYLvDgOiJ0+JVbxWeLOGSDGCxRlUOkD9AhiV8S1/BAuqyKMRo7TJbK6jMOCxWVE8fTomxmRuOu+ue9LaM1QJP5dYBmkvXRKTqIvyUZdXqdtBTk1BxGFakwIDAQAB";
    /**
     * Parsed by initKey through getPrivateKey, so it must be Base64 of a PKCS#8 encoded key.
     */
    public String PRI = "";


    /**
     * 產生 金鑰 ；於首次執行加解密前，需先建置公私鑰
     */
    public void initKey() {

        // AutoGenKey is a static constant set to false, so only the string-parsing branch below
        // runs.
        if(AutoGenKey) {
            try {
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");

                // initialize the key length
                keyPairGen.initialize(1024);

                // to generate the key
                KeyPair keyPair = keyPairGen.generateKeyPair();

                mPublicKey = (RSAPublicKey) keyPair.getPublic();
                mPrivateKey = (RSAPrivateKey) keyPair.getPrivate();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }else {
            try {
                // Both keys are parsed in one try block, so if the private key fails after the
                // public key succeeds, mPublicKey stays set while mPrivateKey keeps its previous
                // value.
                mPublicKey = rsa.getPublicKeyFromString(PUB);
                mPrivateKey = rsa.getPrivateKey(PRI);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 將PEM格式的標頭、結尾與換行移除後，轉為公鑰
     */
    public static RSAPublicKey getPublicKeyFromString(String key) throws IOException, GeneralSecurityException {
        // The PEM header is removed only when a newline follows it. For example, "-----BEGIN
        // PUBLIC KEY-----\nABC\n-----END PUBLIC KEY-----" becomes "ABC", while bare Base64 such as
        // PUB passes through unchanged. The decoded bytes must be an X.509 SubjectPublicKeyInfo
        // structure.
        String strKeyPEM = key.replace("-----BEGIN PUBLIC KEY-----\n", "");
        strKeyPEM = strKeyPEM.replace("-----END PUBLIC KEY-----", "");
        strKeyPEM = strKeyPEM.replace("\n", "");

        byte[] decoded = Base64.decode(strKeyPEM, Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(spec);
        return pubKey;
    }

    /**
     * 同上，轉為私鑰
     */

    public static RSAPrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String strKeyPEM = key.replace("-----BEGIN PUBLIC KEY-----\n", "");
        strKeyPEM = strKeyPEM.replace("-----END PUBLIC KEY-----", "");
        strKeyPEM = strKeyPEM.replace("\n", "");

        // Bare Base64 passes the replacements unchanged; the decoded bytes must form a PKCS#8
        // structure or generatePrivate throws InvalidKeySpecException.
        byte[] decoded = Base64.decode(strKeyPEM, Base64.NO_WRAP);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPrivateKey) keyFactory.generatePrivate(spec);
    }

    /**
     * 取得公私鑰。
     *
     * @param key_kind "public"為公鑰，"private"為私鑰
     * @return 已 url encoding 的 base64 金鑰；類型不符時回傳 "-1"
     */
    public String getKey(String key_kind) {
        byte[] byte_key;
        if (key_kind.equals("public")) {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; these are
            // stripped before URL encoding below.
            byte_key = Base64.encode(this.mPublicKey.getEncoded(), 0);
        } else {
            if (key_kind.equals("private")) {
                byte_key = Base64.encode(this.mPrivateKey.getEncoded(), 0);
            } else {
                return "-1";
            }
        }
        // Uri.encode percent-escapes Base64's '+', '/' and '=' so the key can travel in a URL; its
        // second argument lists characters left unescaped.
        return Uri.encode(new String(byte_key).replace("\n", ""), "UTF-8");
    }

    /**
     * 設定公鑰。限定base64編碼(result of getKey)，非pem
     *
     * @param public_key 金鑰
     */
    public static RSAPublicKey setPublicKey(String public_key) {
        // Expects bare Base64 of an X.509 key without PEM lines. A parse failure is printed and
        // null is returned.
        byte[] decodedKey = base64Dec(public_key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PublicKey publicKey = null;
        try {
            publicKey = keyFactory.generatePublic(x509KeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return (RSAPublicKey) publicKey;
    }

    /**
     * 設定私鑰。限定base64編碼(result of getKey)，非pem
     *
     * @param private_key 金鑰
     */
    public static RSAPrivateKey setPrivateKey(String private_key) {
        // Expects bare Base64 of a PKCS#8 key. A parse failure is printed and null is returned,
        // just as in setPublicKey.
        byte[] decodedKey = base64Dec(private_key);
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PrivateKey privateKey = null;
        try {
            privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return (RSAPrivateKey) privateKey;
    }


    /**
     * 加密字串。
     *
     * @param plainText 需加密的字串
     * @return 加密後字串，不含空格（需要 url encoding）
     */

    public String encrypt(String plainText) {
        String ret = null;
        try {
            Cipher enCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // RSA with PKCS#1 padding encrypts at most (key bytes - 11) in one block, 117 bytes
            // for a 1024-bit key. Longer input raises IllegalBlockSizeException and the method
            // returns null.
            byte[] plainTextBytes = plainText.getBytes();
            enCipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            ret = base64Enc(enCipher.doFinal(plainTextBytes));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 解密字串。
     *
     * @param codedText 需解密的字串
     * @return 解密後字串
     */
    public String decrypt(String codedText) {
        String ret = null;
        try {
            Cipher deCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            deCipher.init(Cipher.DECRYPT_MODE, mPrivateKey);
            // Input must be the NO_WRAP Base64 produced by encrypt; text that was URL-encoded has
            // to be decoded first.
            byte[] toByte = base64Dec(codedText);
            byte[] result = deCipher.doFinal(toByte);
            // Uses the default charset, matching getBytes in encrypt, so round-tripped text comes
            // back intact.
            ret = new String(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * Base64編碼，用以傳送參數
     */
    public static String base64Enc(String plainText) {
        return base64Enc(plainText.getBytes());
    }

    public static String base64Enc(byte[] byte_array) {
        // NO_WRAP keeps the output on one line, so it can be placed directly into a URL parameter.
        return Base64.encodeToString(byte_array, Base64.NO_WRAP);
    }

    public static byte[] base64Dec(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }


}
