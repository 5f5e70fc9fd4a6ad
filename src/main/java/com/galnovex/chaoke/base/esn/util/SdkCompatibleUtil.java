package com.galnovex.chaoke.base.esn.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls whose form changed between Android versions.
 */
public class SdkCompatibleUtil {

    public static void setBackgroud(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
