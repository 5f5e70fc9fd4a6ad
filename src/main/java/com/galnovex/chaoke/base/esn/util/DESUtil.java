package com.galnovex.chaoke.base.esn.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of text under a text key; the cipher text is Base64. The key is the first 8 bytes
 * of the MD5 of the key text, so any key text can be used.
 */
public class DESUtil {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey);
        return cipher;
    }

    /**
     * Encrypts data under key; null when either is null or encryption fails.
     */
    public static String enCode(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(CHARSET));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts what enCode made under the same key; null when it cannot.
     */
    public static String deCode(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(bytes, CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * enCode with the arguments the other way round: the value first, then the key.
     */
    public static String encrypt(String value, String key) {
        return enCode(key, value);
    }
}
