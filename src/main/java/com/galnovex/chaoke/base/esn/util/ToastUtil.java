package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts of the app. Empty messages and a missing Context show nothing.
 */
public class ToastUtil {

    /**
     * Distance from the bottom edge of a low toast, in dp.
     */
    private static final int LOW_OFFSET_DP = 64;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows msg at the given gravity and offset, e.g. under the title bar.
     */
    public static void showToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Shows msg near the bottom of the screen.
     */
    public static void showLowToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        int offset = (int) (LOW_OFFSET_DP * context.getResources().getDisplayMetrics().density);
        showToast(context, msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
