/*
 * Stores and reads string values in one private SharedPreferences file named spfilename; reading
 * returns def when the key is absent.
 */
package com.velrolor.auth.utils;

import android.content.Context;

public class PrefsUtil {
    /**
     * 存入sp
     */
    public static void putString2(Context context, String key, String value) {
        // commit() writes synchronously, so this call blocks until the value is saved.
        context.getSharedPreferences("spfilename", context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    // 读sp
    public static String getString2(Context context, String key, String def) {
        return context.getSharedPreferences("spfilename", context.MODE_PRIVATE).getString(key, def);
    }
}
