/*
 * Hashes a string with SHA-256 or SHA-512 through MessageDigest and returns the digest as
 * lowercase hex. It returns null when the input is null or empty or the algorithm is unavailable.
 */
package com.galnovex.chaoke.base.esn.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {

    public static String SHA256(String UTF16Text) {
        return SHA(UTF16Text, "SHA-256");
    }

    public static String SHA512(String UTF16Text) {
        return SHA(UTF16Text, "SHA-512");
    }

    private static String SHA(String UTF16Text, String SHAType) {
        // 保存十六进制字节指
        String result = null;
        if (UTF16Text != null && UTF16Text.length() > 0) {
            try {
                MessageDigest sha = MessageDigest.getInstance(SHAType);
                // getBytes() without an argument encodes with the platform default charset, so the
                // hash depends on that charset.
                sha.update(UTF16Text.getBytes());
                // 执行消息摘要运算
                byte[] digest = sha.digest();
                StringBuffer hexStr = new StringBuffer();
                String shaHex = "";
                for (int i = 0; i < digest.length; i++) {
                    shaHex = Integer.toHexString(digest[i] & 0xFF);
                    // Single-digit bytes are padded: 0x0A gives "a", which is written as "0a". So
                    // SHA-256 yields 64 characters and SHA-512 yields 128.
                    if (shaHex.length() == 1)
                        hexStr.append('0');
                    hexStr.append(shaHex);
                }
                result = hexStr.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
