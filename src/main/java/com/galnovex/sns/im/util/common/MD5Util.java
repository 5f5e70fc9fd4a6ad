package com.galnovex.sns.im.util.common;

import java.security.MessageDigest;

/**
 * MD5 of text, as 32 lower-case hex digits.
 */
public class MD5Util {

    public static String encodeByMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
