/*
 * Treats a click as too fast when it comes less than 500 ms after the last accepted click. Only
 * clicks that are accepted move lastClickTime.
 */
package com.ralnebex.redpacketui.utils;

public class ClickGuard {
    public static long lastClickTime = 0;

    public static boolean isFastClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        // The check for a gap above 0 lets a click in the same millisecond, or one after the clock
        // goes back, count as accepted.
        if (currentTime - lastClickTime > 0
                && currentTime - lastClickTime < 500) {
            flag = true;
        } else {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }
}
