/*
 * Reports whether the device's API level is above KitKat. It also reads and writes a persisted
 * flag, default false, that records whether MultiDex has been installed, using
 * SharedPreferencesUtil with the application context.
 */
package com.selrivo.youpu.cache2;

import android.os.Build;

import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.YouPuApplication;

public class MultiDexUtil {

    public static boolean isAboveKitKat() {
        // The comparison is strict, so KitKat itself (API 19) returns false and only API 20 and
        // later return true.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT);
    }

    // 是否已经安装MultiDex
    private static final String KEY_IS_MULTI_DEX_INSTALLED = "key_is_multi_dex_installed";

    public static boolean isMultiDexInstalled() {
        return SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), KEY_IS_MULTI_DEX_INSTALLED, false);
    }

    public static void setMultiDexInstalled(boolean isInstalled) {
        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), KEY_IS_MULTI_DEX_INSTALLED, isInstalled);
    }
}
