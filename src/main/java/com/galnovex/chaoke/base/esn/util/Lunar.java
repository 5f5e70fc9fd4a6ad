package com.galnovex.chaoke.base.esn.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese calendar facts of one day, for the calendar cells: lunar month and day (by the
 * platform's Chinese calendar), the solar term that falls on it, and its lunar or solar festival.
 */
public class Lunar {

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    /**
     * Solar terms in order of the sun's ecliptic longitude, from 0 degrees (spring equinox) in
     * steps of 15 degrees.
     */
    private static final String[] TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
            "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "惊蛰"};

    private static final String[][] SOLAR_FESTIVALS = {{"0101", "元旦"}, {"0214", "情人节"}, {"0308", "妇女节"},
            {"0312", "植树节"}, {"0401", "愚人节"}, {"0501", "劳动节"}, {"0504", "青年节"}, {"0601", "儿童节"},
            {"0701", "建党节"}, {"0801", "建军节"}, {"0910", "教师节"}, {"1001", "国庆节"}, {"1225", "圣诞节"}};

    private static final String[][] LUNAR_FESTIVALS = {{"0101", "春节"}, {"0115", "元宵节"}, {"0505", "端午节"},
            {"0707", "七夕"}, {"0815", "中秋节"}, {"0909", "重阳节"}, {"1208", "腊八"}};

    /**
     * The calendar of China, where the day and the solar terms are counted.
     */
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");

    private final int lunarMonth;
    private final int lunarDay;
    private final boolean leapMonth;
    private final boolean lastDayOfYear;
    private final int solarMonth;
    private final int solarDay;
    private final String term;

    public Lunar(long timeInMillis) {
        Calendar solar = Calendar.getInstance();
        solar.setTimeInMillis(timeInMillis);
        solarMonth = solar.get(Calendar.MONTH) + 1;
        solarDay = solar.get(Calendar.DAY_OF_MONTH);

        // Midnight in China of the same calendar date.
        Calendar day = Calendar.getInstance(CHINA);
        day.clear();
        day.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solarDay);
        long start = day.getTimeInMillis();

        ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+08:00"));
        chinese.setTimeInMillis(start + 12 * 3600 * 1000L);
        lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        ChineseCalendar next = (ChineseCalendar) chinese.clone();
        next.add(ChineseCalendar.DAY_OF_MONTH, 1);
        lastDayOfYear = lunarMonth == 12 && !leapMonth && next.get(ChineseCalendar.MONTH) == 0;

        term = termOf(start, start + 24 * 3600 * 1000L);
    }

    /**
     * The solar term whose moment falls between from and to, or "".
     */
    private static String termOf(long from, long to) {
        double a = sunLongitude(from);
        double b = sunLongitude(to);
        int stepA = (int) Math.floor(a / 15);
        int stepB = (int) Math.floor((b < a ? b + 360 : b) / 15);
        if (stepB != stepA) {
            return TERMS[stepB % 24];
        }
        return "";
    }

    /**
     * Apparent ecliptic longitude of the sun in degrees (low-precision solar formulae, good to
     * about a hundredth of a degree).
     */
    static double sunLongitude(long millis) {
        double jd = millis / 86400000.0 + 2440587.5;
        double t = (jd - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double longitude = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        longitude %= 360;
        return longitude < 0 ? longitude + 360 : longitude;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    /**
     * e.g. "初一", "十五", "廿三", "三十".
     */
    public String getLunarDayString() {
        if (lunarDay == 10) {
            return "初十";
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay == 30) {
            return "三十";
        }
        return DAY_TENS[lunarDay / 10] + DIGITS[lunarDay % 10 - 1];
    }

    /**
     * e.g. "正", "冬", "闰四".
     */
    public String getLunarMonthString() {
        return (leapMonth ? "闰" : "") + MONTHS[lunarMonth - 1];
    }

    /**
     * The solar term of the day, or "".
     */
    public String getTermString() {
        return term;
    }

    public boolean isLFestival() {
        return getLFestivalName() != null;
    }

    public String getLFestivalName() {
        if (leapMonth) {
            return null;
        }
        if (lastDayOfYear) {
            return "除夕";
        }
        return find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
    }

    public boolean isSFestival() {
        return getSFestivalName() != null;
    }

    public String getSFestivalName() {
        return find(SOLAR_FESTIVALS, solarMonth, solarDay);
    }

    private static String find(String[][] festivals, int month, int day) {
        String key = String.format(java.util.Locale.ENGLISH, "%02d%02d", month, day);
        for (String[] festival : festivals) {
            if (festival[0].equals(key)) {
                return festival[1];
            }
        }
        return null;
    }
}
