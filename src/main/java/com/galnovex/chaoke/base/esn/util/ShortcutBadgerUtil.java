/*
 * Sets the launcher icon badge number through the ShortcutBadger library, using the application
 * context.
 */
package com.galnovex.chaoke.base.esn.util;

import android.os.Build;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标角标管理类
 */
public class ShortcutBadgerUtil {

    /**
     * 设置图标icon数字
     * 
     * @param number
     */
    public static void updateBadgeCount(int number) {
        // Skipped when ESNUrlConstants.ISYINGXIAO is true or when Build.MANUFACTURER exactly
        // equals the excluded name; the comparison is case-sensitive.
        if (!ESNUrlConstants.ISYINGXIAO && !(Build.MANUFACTURER.equals("Xiaomi"))) {
            ShortcutBadger.applyCount(ESNBaseApplication.getContext(), number);
        }
    }
}
