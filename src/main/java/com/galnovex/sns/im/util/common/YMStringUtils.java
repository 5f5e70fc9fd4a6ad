package com.galnovex.sns.im.util.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers.
 */
public class YMStringUtils {

    /** Text of an object for the log; a Throwable gives its stack trace. */
    public static String toString(Object o) {
        if (o instanceof Throwable) {
            java.io.StringWriter sw = new java.io.StringWriter();
            ((Throwable) o).printStackTrace(new java.io.PrintWriter(sw));
            return sw.toString();
        }
        return String.valueOf(o);
    }

    /** True when the text is not a single ASCII letter or digit, e.g. the character before an "@". */
    public static boolean notNumberOrLetter(String text) {
        return text == null || !text.matches("[A-Za-z0-9]");
    }

    /** The text with every occurrence of the keyword (ignoring case) in the given colour. */
    public static SpannableStringBuilder initStyle(CharSequence text, String keyword, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (keyword == null || keyword.length() == 0) {
            return builder;
        }
        String lower = builder.toString().toLowerCase();
        String key = keyword.toLowerCase();
        int from = 0;
        int at;
        while ((at = lower.indexOf(key, from)) >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = at + key.length();
        }
        return builder;
    }
}
