/*
 * Decodes a Base64 configuration string from the server, decrypts it with AES in ECB mode without
 * padding, and stores chosen JSON fields in preferences through PreferenceUtils.
 * decryptAndApplyConfig runs decode, decrypt and applyConfigJson in that order and returns the
 * decrypted text. encodeBase64 only Base64-encodes plain text, with no encryption.
 */
package com.pelmetia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.pelmetia.module.UpLoadFileGroup;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端配置串的 Base64 / AES 解码，解码后的 JSON 写入 Preference。
 */
public class ServerConfigCodec {

    public static String decryptAndApplyConfig(UpLoadFileGroup mCurrentGroup,
                                               Context app,
                                               String jsonSrc) {
        String decrypt = "";
        try {
            // Null or blank input returns "" and leaves preferences untouched.
            if (jsonSrc == null || "".equals(jsonSrc.trim())) {
                return "";
            }
            // With NoPadding the decoded bytes must be a multiple of 16, else doFinal throws and
            // "" is returned.
            byte[] decryptAES = aesDecryptEcb(base64Decode(jsonSrc.trim()));
            // Decoded with the default charset; any fill bytes at the end of the last block stay
            // in the text.
            decrypt = new String(decryptAES);
            applyConfigJson(decrypt, mCurrentGroup, app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypt;
    }

    public static String encodeBase64(String encName) {
        String encode = "";
        if (encName != null && !"".equals(encName.trim())) {
            try {
                // Input is trimmed and stripped of newlines before encoding, so "abc" gives
                // "YWJj".
                encode = toBase64String(encName.trim().replaceAll("\n", "").getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Base64.DEFAULT wraps its output with newlines, which this removes; a failed encoding
        // leaves "".
        return encode.replaceAll("\n", "");
    }

    private static String toBase64String(byte[] encodeByte) throws UnsupportedEncodingException {
        return encodeByte == null ? null : new String(Base64.encode(encodeByte, Base64.DEFAULT), "UTF-8");
    }

    /**
     * 将解析后的 JSON 字符串写入 Preference。
     */
    public static void applyConfigJson(String decryptJson,
                                       UpLoadFileGroup mCurrentGroup,
                                       Context app) {
        DebugLog.logDebugArgs("需要保存的string --》" + decryptJson);

        // Null or empty input stores nothing.
        if (!TextUtils.isEmpty(decryptJson)) {
            JSONObject jsonObject1;
            try {
                jsonObject1 = new JSONObject(decryptJson);
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not JSON is stored raw under the group's name, or dropped when
                // there is no group.
                if (mCurrentGroup != null) {
                    PreferenceUtils.saveString(app,
                            mCurrentGroup.name, decryptJson);
                }
                return;
            }
            /**
             * 服务器地址
             */
            String serverurl = jsonObject1.optString("serverurl");
            if (!TextUtils.isEmpty(serverurl)) {
                PreferenceUtils.saveString(app,
                        "url", serverurl);
            }
            /**
             * 登录信息
             */
            String userInfo = jsonObject1.optString("logininfo");
            if (!TextUtils.isEmpty(userInfo)) {
                PreferenceUtils.saveString(app,
                        "logininfo", userInfo);
            }

            String tipinfo = jsonObject1.optString("opparam");
            if (!TextUtils.isEmpty(tipinfo)) {
                PreferenceUtils.saveString(app,
                        "opparam", tipinfo);
            }

            // barcode goes into the same group-name slot as the raw non-JSON fallback above.
            String loginticket = jsonObject1.optString("barcode");
            if (!TextUtils.isEmpty(loginticket)) {
                if (mCurrentGroup != null) {
                    PreferenceUtils.saveString(app,
                            mCurrentGroup.name, loginticket);
                }
            }

            // The loginticket value is stored under the key "loginkey", not "loginticket".
            loginticket = jsonObject1.optString("loginticket");
            if (!TextUtils.isEmpty(loginticket)) {
                PreferenceUtils.saveString(app,
                        "loginkey", loginticket);
            }

        }
    }

    private static byte[] base64Decode(String encodedName) {
        byte[] bt = null;
        if (encodedName != null) {
            try {
                bt = Base64.decode(encodedName, Base64.DEFAULT);
            } catch (Exception e) {
                // Rethrown so decryptAndApplyConfig's catch handles bad Base64 as a failure.
                throw new IllegalArgumentException("invalid Base64 input", e);
            }
        }
        return bt;
    }

    private static byte[] aesDecryptEcb(byte[] encrypSrc) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is the first 16 UTF-8 bytes of the key string, cut if longer and zero-filled if
        // shorter.
        byte[] keyStartBytes = new byte[16];
        byte[] keyEdn = "YOUR_AES_KEY".getBytes("UTF-8");
        for (int i = 0; i < keyEdn.length && i < 16; i++) {
            keyStartBytes[i] = keyEdn[i];
        }
        if (keyEdn.length < 16) {
            for (int i = keyEdn.length; i < 16; i++) {
                keyStartBytes[i] = 0;
            }
        }
        SecretKeySpec keyspec = new SecretKeySpec(keyStartBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec);
        return cipher.doFinal(encrypSrc);
    }

}
