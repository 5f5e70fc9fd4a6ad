package com.galnovex.chaoke.base.esn.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text of bytes and ids.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A user id as Base64 of its UTF-8 text, for an address parameter.
     */
    public static String encodeUid(String uid) {
        if (uid == null) {
            return "";
        }
        try {
            return Base64.encodeToString(uid.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
