package com.galnovex.chaoke.base.esn;

import android.os.Build;

import java.util.Locale;

/**
 * Tells phone models apart where their systems behave differently.
 */
public class RomUtil {

    /**
     * The vivo X7 family, whose floating-window permission cannot be read reliably.
     */
    public static boolean isVivoX7() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ENGLISH).contains("x7");
    }
}
