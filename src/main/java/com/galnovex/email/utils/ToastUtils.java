/*
 * Static helpers that show a long or short toast, from either literal text or a string resource
 * id.
 */
package com.galnovex.email.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showLong(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
    }

    /**
     * The int overloads resolve the resource id to text through the context before the toast is
     * built.
     */
    public static void showLong(Context context, int txt) {
        Toast.makeText(context, context.getResources().getString(txt), Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int txt) {
        Toast.makeText(context, context.getResources().getString(txt), Toast.LENGTH_SHORT).show();
    }
}
