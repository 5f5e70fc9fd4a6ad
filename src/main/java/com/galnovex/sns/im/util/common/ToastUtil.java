package com.galnovex.sns.im.util.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /** At a given place of the screen: gravity and offsets. */
    public static void showToast(Context context, String text, int gravity, int xOffset, int yOffset) {
        if (context != null && text != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }

    public static void showShort(Context context, String text) {
        showToast(context, text);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showLong(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

}
