/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short label relative to the device's current
 * date. It shows the time alone for today, month and day within the current year, and the full
 * date otherwise. Each helper calls Calendar.getInstance() again, so comparisons use the default
 * time zone at the moment of each call.
 */
package com.ralnebex.redpacketui.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {

    /**
     * Empty input gives an empty string, and input that fails to parse comes back unchanged. For
     * example, a timestamp at 14:07 on today's date gives "14:07".
     */
    public static String formatRelative(String source) {
        if (TextUtils.isEmpty(source))
            return "";
        String result = source;
        Date date = parseDateTime(source);
        if (date == null)
            return result;
        Calendar recordTime = Calendar.getInstance();
        recordTime.setTime(date);
        if (isToday(recordTime)) {
            result = formatDate(date, "HH:mm");
        } else {
            if (isSameYear(recordTime)) {
                result = formatDate(date, "MM-dd");
            } else {
                result = formatDate(date, "yyyy-MM-dd");
            }
        }
        return result;
    }

    private static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private static int year(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * A new formatter is built on each call. Parsing reads only from the start of the string, so
     * trailing text is ignored, and a failure yields null.
     */
    private static Date parseDateTime(String source) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(source);
        } catch (ParseException e) {
        }
        return date;
    }

    private static int currentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    private static int month(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    private static int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static int dayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A date counts as today only when its year, month and day of month all match the current
     * ones.
     */
    private static boolean isToday(Calendar calendar) {
        return (currentYear() == year(calendar)) && (currentMonth() == month(calendar))
                && (currentDay() == dayOfMonth(calendar));
    }

    private static boolean isSameYear(Calendar calendar) {
        return currentYear() == year(calendar);
    }

    private static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
}
