/*
 * Reads builder_config.json from the app's assets once, keeps the parsed JSONObject in a static
 * field, and answers flag and key lookups from it. The integer flags default to 0 when the file or
 * entry is missing. obtainThirdKey takes a Base64 value from the config and decrypts it with
 * AESUtil.decrypt and the class's built-in key, turning every failure into an empty string.
 * getAssetContent reads any asset as text and does not touch the cached config.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 读取Assets目录的资源
 */
public class AssetsUtils {
    /**
     * Set on the first successful parse; it stays null after a failed read, so the next lookup
     * tries the file again.
     */
    private static JSONObject builderObject = null;
    /**
     * 配置文件名
     */
    private static final String BUILDER_CONFIG = "builder_config.json";
    public static final String WX_APP_ID = "WX_APP_ID";
    public static final String WX_APPSECRET = "WX_APPSECRET";
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String QQ_APP_SECRET = "QQ_APP_KEY";
    private static final String AES_KEY = "5rbu7Bpi1Srq2ibk";

    public static int isCheckUpdate(Context context) {
        JSONObject obj = getFileObject(context);
        if (obj != null) {
            // A missing key or non-numeric value yields 0.
            return obj.optInt("checkUpdate", 0);
        }
        return 0;
    }

    public static int isThirdServer(Context context) {
        JSONObject obj = getFileObject(context);
        if (obj != null) {
            return obj.optInt("thirdServer", 0);
        }
        return 0;
    }

    public static String obtainThirdKey(Context context, String key) {
    	JSONObject obj = getFileObject(context);
        if (obj == null) {
			return "";
		}
        String origin = obj.optString(key, "");
        String decrypted;
		try {
			// Any decryption error, such as a bad key length or bad padding, returns "" instead of
			// propagating.
			decrypted = AESUtil.decrypt(origin, AES_KEY);
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
        // A null or empty result becomes "", so this method never returns null.
        if(StringUtil.isEmptyOrNull(decrypted))
        {
        	decrypted = "";
        }
        return decrypted;
    }

    /**
     *
     * 打开配置文件并读入
     *
     * @return JSONObject
     */
    private static JSONObject getFileObject(Context context) {
        if (null != builderObject) {
            return builderObject;
        }
        String result;
        try {
            InputStream in = context.getAssets().open(BUILDER_CONFIG);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            result = new String(buffer, "utf8");
            // A parse error goes to the catch below, so the method returns null and builderObject
            // stays unset.
            builderObject = new JSONObject(result);
            return builderObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取assets目录指定文件的内容
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static String getAssetContent(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing "\n", the last one included, so "a\r\nb" comes back as
                // "a\nb\n".
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; the finally block has already closed the reader.
        return null;
    }
}
