package com.galnovex.chaoke.base.esn.util;

import java.util.Locale;

/**
 * The language tag that requests carry, from the device locale: "zh_CN", "zh_TW" or "en_US".
 */
public class LanguageUtil {

    public static String getLanguageString() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh_TW" : "zh_CN";
        }
        return "en_US";
    }
}
