package com.ralnebex.redpacketsdk.utils;

import java.security.MessageDigest;

/**
 * Hashes the pay password before it is sent: lower-case hex of its SHA-256.
 */
public class SHA256Util {
    public static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
