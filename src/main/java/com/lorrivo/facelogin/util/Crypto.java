package com.lorrivo.facelogin.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the face-login auth text with the server's public key.
 */
public class Crypto {
    /**
     * pubKey is the Base64 of an X.509 RSA public key; returns the Base64 (no wrap) of the
     * PKCS#1-padded cipher text.
     */
    public static byte[] encrypt(String text, String pubKey) throws Exception {
        byte[] keyBytes = Base64.decode(pubKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
