/*
 * Static date helpers built on java.util.Calendar and SimpleDateFormat, working in the device's
 * default time zone and locale. They compute month lengths, weekdays, midnight timestamps and
 * formatted date text. Months are numbered differently across methods: getMonth, getDateStamp and
 * the int overloads of getDateFromString use 1-based months, while getWeekSunday and
 * getTimeStamp(int...) pass the month straight to Calendar, which counts from 0. Several
 * formatters read their patterns and weekday names from string resources through
 * ESNBaseApplication's context, so those calls need that context to be available. Parsing helpers
 * catch ParseException and return 0 or null instead of throwing, and no state is kept between
 * calls.
 */
package com.galnovex.chaoke.base.esn.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.vo.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Returns the day count of a 1-based month and folds one step out of range: month 13 becomes
     * January of the next year and month 0 becomes December of the previous year, so
     * getMonthDays(2023, 13) gives 31. Months further out, such as 14 or -1, index outside the
     * table, and the catch leaves the result at 0.
     */
    public static int getMonthDays(int year, int month) {
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] arr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;

        // Gregorian leap rule, applied to the year after folding: divisible by 4 but not by 100,
        // or divisible by 400, so 2000 is a leap year and 1900 is not.
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            arr[1] = 29;
        }

        try {
            days = arr [month - 1];
        } catch (Exception e) {
            e.getStackTrace ();
        }

        return days;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12, the numbering that
        // CustomDate.month and isToday compare against.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Returns Calendar.SUNDAY (1) through SATURDAY (7), unlike the three-argument getWeekDay
     * overload, which returns 0 for Sunday.
     */
    public static int getWeekDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Maps a Calendar DAY_OF_WEEK constant to its full localized name; any value outside 1..7
     * matches no case and yields null.
     */
    public static String getWeekDayStr(int weekday) {
        String result = null;
        switch (weekday) {
            case Calendar.SUNDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_sunday);
                break;
            case Calendar.MONDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_monday);
                break;
            case Calendar.TUESDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_tuesday);
                break;
            case Calendar.WEDNESDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_wednesday);
                break;
            case Calendar.THURSDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_thursday);
                break;
            case Calendar.FRIDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_friday);
                break;
            case Calendar.SATURDAY:
                result = ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_saturday);
                break;
        }

        return result;
    }

    // 比较结果不影响返回值，始终返回 false
    public static boolean IsYesterday(long date) {
        boolean flg = false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date(date));

        // 判断是否为同一年
        boolean isYear = dateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
        if (isYear) {
            int c_day = calendar.get(Calendar.DAY_OF_YEAR);
            // 查询邮件时间
            int m_day = dateCalendar.get(Calendar.DAY_OF_YEAR);
            if (m_day - c_day == 0) {
            }

        }
        return flg;
    }

    /**
     * Parses yyyy-MM-dd text and returns DAY_OF_WEEK 1 (Sunday) to 7; for example, "2024-01-01"
     * gives 2 (Monday). Unparseable text returns 0, a value no weekday uses.
     */
    public static int getWeek(String time) {
        int Week = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return Week;
        }

        Week = cal.get(Calendar.DAY_OF_WEEK);
        return Week;
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static CustomDate getNextSunday() {
        Calendar nextSunday = Calendar.getInstance();
        // Adds 8 minus today's DAY_OF_WEEK days: from Wednesday (4) it moves 4 days ahead, and
        // from Sunday (1) it moves a full 7 days instead of staying on today.
        nextSunday.add(Calendar.DATE, 7 - getWeekDay() + 1);
        return new CustomDate(nextSunday.get(Calendar.YEAR),
                nextSunday.get(Calendar.MONTH) + 1, nextSunday.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month is handed to Calendar as given, so it must be 0-based, but ints[1] comes back
     * 1-based. The weekDay offset rolls over month ends, so (2024, 0, 30, 3) yields {2024, 2, 2}.
     */
    public static int[] getWeekSunday(int year, int month, int day, int weekDay) {
        int[] ints = new int[3];
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.YEAR, year);
        sunday.set(Calendar.MONTH, month);
        sunday.set(Calendar.DAY_OF_MONTH, day);
        sunday.add(Calendar.DATE, weekDay);
        ints[0] = sunday.get(Calendar.YEAR);
        ints[1] = sunday.get(Calendar.MONTH) + 1;
        ints[2] = sunday.get(Calendar.DAY_OF_MONTH);
        return ints;
    }

    /**
     * 求指定时间的星期
     * 
     * @param year
     * @param month
     * @return result 0表示星期天 1表示星期一...
     */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar ca = Calendar.getInstance();

        // Month is 1-based here, because getDateFromString builds "yyyy-MM-01" from it.
        Date myDate = getDateFromString(year, month);
        ca.setTime(myDate);
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives 0 for Sunday through 6 for
        // Saturday, matching the documented result.
        int result = ca.get(Calendar.DAY_OF_WEEK) - 1;

        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * 求指定时间的星期
     * 
     * @param year
     * @param month
     * @param day
     * @return result 0表示星期天 1表示星期一...
     */
    public static int getWeekDay(int year, int month, int day) {
        Calendar ca = Calendar.getInstance();
        // Month is 1-based; for example, (2024, 1, 1) parses "2024-01-01" and returns 1 (Monday).
        Date myDate = getDateFromString(year, month, day);
        ca.setTime(myDate);
        int result = ca.get(Calendar.DAY_OF_WEEK) - 1;

        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * 求指定年月日的凌晨
     * 
     * @param year
     * @param month
     * @param day
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromString(int year, int month, int day) {
        String dateString = null;
        // Zero-pads month and day to two digits to fit the yyyy-MM-dd pattern; (2024, 3, 5) builds
        // "2024-03-05".
        if (month > 9) {
            dateString = year + "-" + month + "-" + (day > 9 ? day : "0" + day);
        } else {
            dateString = year + "-0" + month + "-" + (day > 9 ? day : "0" + day);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date dateTime = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
            // failing: "2024-02-30" parses as 1 March. On a ParseException only the message is
            // printed and null is returned.
            dateTime = sdf.parse(dateString);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return dateTime;
    }

    /**
     * 求月份的第一天凌晨
     * 
     * @param year
     * @param month
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromString(int year, int month) {
        String dateString = null;
        if (month > 9) {
            dateString = year + "-" + month + "-01";
        } else {
            dateString = year + "-0" + month + "-01";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date dateTime = null;
        try {
            dateTime = sdf.parse(dateString);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return dateTime;
    }

    public static long getDateFromString(String date) {

        // The pattern comes from a string resource, so the accepted text depends on that resource.
        // Null, empty and unparseable input all return 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.yyyyMMddHHmm),
                Locale.getDefault());

        long res = 0;

        if (!TextUtils.isEmpty(date)) {
            try {
                Date d = simpleDateFormat.parse(date);
                res = getTimeStamp(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 根据固定的pattern格式得到时间戳
     * 
     * @param date
     * @param pattern
     * @return
     */
    public static long getDateFromString(String date, String pattern) {

        // Same flow as the resource-pattern overload but with the caller's pattern; ("2024-01-01",
        // "yyyy-MM-dd") returns the epoch milliseconds of that local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        long res = 0;

        if (!TextUtils.isEmpty(date)) {
            try {
                Date d = simpleDateFormat.parse(date);
                res = getTimeStamp(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static String getCurrentDateString(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        return df.format(new Date());
    }

    public static boolean isToday(CustomDate date) {
        // CustomDate.month is compared with getMonth, so it must be 1-based. Each getter reads the
        // clock separately, so a call that straddles midnight can mix two days.
        return date.year == getYear() && date.month == getMonth() && date.day == getCurrentMonthDay();
    }

    public static boolean isToday(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        // The +1 aligns Calendar's 0-based month with getMonth's 1-based value.
        return c.get(Calendar.YEAR) == getYear() && c.get(Calendar.MONTH) + 1 == getMonth()
                && c.get(Calendar.DATE) == getCurrentMonthDay();
    }

    public static boolean isCurrentMonth(CustomDate date) {
        return date.year == getYear() && date.month == getMonth();
    }

    /**
     * 根据年月日得到零点的时间戳
     * 
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static long getDateStamp(int year, int month, int day) {

        // Converts the 1-based month to Calendar's 0-based one and zeroes every time field, so
        // (2024, 1, 15) returns local midnight of 15 January 2024.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long getToDay() {
        Calendar c = Calendar.getInstance();
        // Setting year, month and day to their own values leaves the date unchanged; only the
        // zeroed time fields matter, giving local midnight today, the same as getToday.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR));
        c.set(Calendar.MONTH, c.get(Calendar.MONTH));
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static long getTimeStamp(int year, int month, int day, int hour, int minute) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // The month goes to Calendar unconverted, so it is 0-based here (0 = January), unlike
        // getDateStamp. Milliseconds are not cleared, so the result carries the current
        // millisecond.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);

        return c.getTimeInMillis();
    }

    public static long getTimeStamp(Date d) {
        return d.getTime();
    }

    /**
     * Unlike the getDateFromString overloads there is no empty check; null or malformed text is
     * caught by the broad catch and yields 0.
     */
    public static long getTimeStamp2(String date) {

        long res = 0;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            Date d = simpleDateFormat.parse(date);
            res = getTimeStamp(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 格式化时间戳到日期的格式 yyyy/MM/dd
     * 
     * @param time
     *            毫秒时间戳
     * @return
     */
    public static String getDateFormat(long time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式化时间戳到日期的格式 yyyy-MM-dd
     * 
     * @param time
     *            毫秒时间戳
     * @return
     */
    public static String getDateFormat2(long time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Negative, zero or positive as date1 is before, equal to or after date2; a null date1 throws
     * NullPointerException.
     */
    public static int compareDate(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * 解析日期
     *
     * @param value
     * @return
     */
    public static Date parseCurDate(String value) {
        // Null, blank and unparseable text all return null. The trimmed text is used only for the
        // blank check, and the original value is what gets parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        if (value != null) {
            try {
                if (value.trim().length() > 0)
                    date = sdf.parse(value);
            } catch (ParseException ex) {
            }

        }
        return date;
    }

    /**
     * 格式化时间戳到日期的格式，中文环境使用资源中的格式，其他语言使用 MM-dd HH:mm
     * 
     * @param time
     *            毫秒时间戳
     * @return
     */
    public static String getDateFormat3(long time) {

        String format = "";
        Locale locale = Locale.getDefault();
        // Only the language code is compared, so every Chinese locale variant takes the resource
        // pattern.
        if (locale.getLanguage().equals("zh")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.MMddHHmm), locale);
            format = simpleDateFormat.format(new Date(time));
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", locale);
            format = simpleDateFormat.format(new Date(time));
        }

        return format;
    }

    public static String getDateFormat5(long time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 将时间戳按资源中的 yyyyMMddHHmm 格式转换为字符串
     *
     * @param time
     * @return
     */
    public static String getTimeFormat(long time) {
        Date now = new Date(time);
        // Uses the same resource pattern that getDateFromString(String) parses with, so that
        // method can read this output back.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.yyyyMMddHHmm), Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat3(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.yMdHm), Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat2(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.MMdd), Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat4(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat5(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat6(long time) {
        Date date = new Date(time);
        // Same pattern that getTimeStamp2 parses, so the text converts back to a timestamp to the
        // minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getTimeFormat7(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * 将时间戳按资源中的 MMdd 格式转换为字符串
     *
     * @param time
     * @return
     */
    public static String getTimeMMdd(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.MMdd), Locale.getDefault());
        return dateFormat.format(now);
    }

    /**
     * 将时间戳转换为 HH:mm:ss 格式的字符串
     *
     * @param time
     * @return
     */
    public static String getTimeSeconds(long time) {
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getWeekDay(long time) {
        int weekday = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // DAY_OF_WEEK always lies in 1..7, so getWeekDayStr matches a case for every timestamp.
        weekday = c.get(Calendar.DAY_OF_WEEK);
        return getWeekDayStr(weekday);
    }

    /**
     * php用的是秒，java用的是毫秒，所以，来源于php的时间戳需要*1000
     * 
     * @param time
     *            php用的时间戳
     * @return 转换成java用的时间戳
     */
    public static String phpTimeToJavaTime(long time) {
        // Multiplies seconds by 1000 and returns decimal text, so 1700000000 becomes
        // "1700000000000".
        return (time * 1000) + "";
    }

    /**
     * php用的是秒，java用的是毫秒，所以，传递给php的时间戳需要/1000
     * 
     * @param time
     *            java传递的时间戳
     * @return 转换成php用的时间戳
     */
    public static String javaTimeToPhpTime(long time) {
        // Integer division drops the sub-second part, so 1700000000999 becomes "1700000000".
        return (time / 1000) + "";
    }

    public static boolean isCurrentYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Compares the timestamp's year in the default time zone with the current year.
        return c.get(Calendar.YEAR) == getYear();
    }

    public static int getHourOfDay() {
        // The locale affects only week rules, not the time zone, so HOUR_OF_DAY gives the same
        // 0..23 value as getHour. The AM_PM value read on the next line is discarded.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.get(Calendar.AM_PM); // 上下午
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        return hours;
    }

    public static String getStringTrendDate(Date date) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String returnDate = "";
        Calendar nowTime = Calendar.getInstance();
        Calendar preTime = Calendar.getInstance();
        // If setTime throws, for example on a null date, the catch leaves preTime at the current
        // time, so the method formats today.
        try {
            preTime.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int curY = nowTime.get(Calendar.YEAR);
        int preY = preTime.get(Calendar.YEAR);

        int curM = nowTime.get(Calendar.MONTH) + 1;
        int preM = preTime.get(Calendar.MONTH) + 1;

        nowTime.get(Calendar.DAY_OF_MONTH);
        int preD = preTime.get(Calendar.DAY_OF_MONTH);

        // Dates in the current year use the month-day resource format, and other years add the
        // year. With the clock in 2024, a date of 31 December 2023 fills y_m_d with 2023, 12, 31.
        if (curY == preY) {
            returnDate = String.format(ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.m_d), preM, preD);
        } else {
            returnDate = String.format(ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.y_m_d), preY, preM, preD);
        }

        return returnDate;
    }

    public static String getWeekDayOfDate(Date date) {
        String[] weekDays = {
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_sunday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_monday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_tuesday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_wednesday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_thursday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_friday),
                ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.whole_saturday) };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Subtracting 1 turns DAY_OF_WEEK into an index where 0 is Sunday, matching the array
        // order.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        return weekDays[w];
    }

    public static String getCurrentYearMonth() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Fills the y_m resource format with the year and the 1-based month.
        return String.format(ESNBaseApplication.getContext().getString(AppResourceIds.StringRes.y_m), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1);
    }

    /**
     * 获取两个月前第一天的日期 yyyy-MM-dd
     * 
     * @return
     */
    public static String getFirstDayOfLastTwoMonth() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Moves to the 1st and then back two months, so on 15 March 2024 it returns "2024-01-01",
        // and in February 2024 it crosses the year to "2023-12-01".
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, -2);
        return sdf.format(cal.getTime());
    }

    /**
     * 解析日期
     *
     * @param value
     * @return
     */
    public static Date parseDateFromDD(String value) {
        // Same behaviour as parseCurDate: null, blank or unparseable text returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        if (value != null) {
            try {
                if (value.trim().length() > 0)
                    date = sdf.parse(value);
            } catch (ParseException ex) {
            }
        }
        return date;
    }

    public static long getToday(){
        Calendar calendar = Calendar.getInstance();
        // Returns local midnight of today by zeroing the time fields of the current instant, the
        // same value as getToDay.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Date getTimesnight() {
        Calendar calendar = Calendar.getInstance();
        // Returns 23:59:59.000 of today in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static long getTodayLeft() {
        // Seconds from now until 23:59:59 today, truncated; at 23:00:00 it returns 3599.
        long todayLeft = (getTimesnight().getTime() - System.currentTimeMillis()) / 1000;
        return todayLeft;
    }
}
