/*
 * Formats millisecond timestamps for chat lists against the current clock and the default locale.
 * It picks a coarser or finer pattern by comparing the year, week of year and day of year of now
 * and of the message. Other helpers format durations given in milliseconds or seconds and count
 * elapsed whole days. Each call builds its own Calendar and SimpleDateFormat, so calls share no
 * state.
 */
package com.galnovex.sns.im.util;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换工具类
 **/
public class TimeUtil {

    /**
     * 时间显示缩略功能 详细显示
     * 
     * @param time
     *            时间
     */
    public static String parseTimeExplicit(long time) {
        // Three tiers: the same day shows only the time, another day this year adds month and day,
        // and another year adds the year too; so yesterday reads "MM-dd HH:mm".
        Calendar curTime = Calendar.getInstance();// 当前时间
        Calendar msgTime = Calendar.getInstance();// 消息产生时间
        msgTime.setTimeInMillis(time);
        // 默认显示小时和分钟
        String strDate = "HH:mm";
        // 跨年
        if (curTime.get(Calendar.YEAR) != msgTime.get(Calendar.YEAR)) {
            // 显示年月日
            strDate = "yyyy-MM-dd HH:mm";
        } else {
            // 不是当天
            if (curTime.get(Calendar.DAY_OF_YEAR) != msgTime.get(Calendar.DAY_OF_YEAR)) {
                // 显示月日
                strDate = "MM-dd HH:mm";
            }
        }
        SimpleDateFormat df = new SimpleDateFormat(strDate, Locale.getDefault());
        return df.format(msgTime.getTime());
    }

    /**
     * 获取时间 格式类似微信
     */
    public static String parseTimeSketchy(long time) {
        // Tiers from coarse to fine: another year gives the full date, another week gives
        // month-day, the same day gives the time, the previous day gives the localized yesterday
        // text, and any other day of this week gives the weekday name from pattern "E".
        Calendar curTime = Calendar.getInstance();// 当前时间
        Calendar msgTime = Calendar.getInstance();// 消息产生时间
        msgTime.setTimeInMillis(time);

        String strDate = "E";
        if (curTime.get(Calendar.YEAR) != msgTime.get(Calendar.YEAR)) {
            strDate = "yyyy-MM-dd";
        } else {
            // Week numbers follow the default locale's first day of week, so a message from the
            // previous day across a week boundary shows month-day rather than the yesterday text.
            if (curTime.get(Calendar.WEEK_OF_YEAR) != msgTime
                    .get(Calendar.WEEK_OF_YEAR)) {
                strDate = "MM-dd";
            } else {
                if (curTime.get(Calendar.DAY_OF_YEAR) == msgTime
                        .get(Calendar.DAY_OF_YEAR)) {
                    // Minutes are zero-padded but hours are not, so five past nine reads "9:05".
                    String min =
                            msgTime.get(Calendar.MINUTE) < 10 ? "0"
                                    + msgTime.get(Calendar.MINUTE) : msgTime
                                    .get(Calendar.MINUTE) + "";
                    return msgTime.get(Calendar.HOUR_OF_DAY) + ":" + min;
                } else if (curTime.get(Calendar.DAY_OF_YEAR) == msgTime
                        .get(Calendar.DAY_OF_YEAR) + 1) {
                    return YYIMChat.getInstance().getAppContext()
                            .getString(R.string.im_time_yestoday2);
                }
            }
        }
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(strDate, Locale.getDefault());
        return simpleDateFormat.format(msgTime.getTime());
    }

    /**
     * 获取时间 格式类似微信
     */
    public static String parseTimeDetail(long time) {
        // Uses the same tiers as parseTimeSketchy, but every result carries the time: date results
        // get " H:mm" appended, and the yesterday text is followed directly by the time.
        Calendar curTime = Calendar.getInstance();// 当前时间
        Calendar msgTime = Calendar.getInstance();// 消息产生时间
        msgTime.setTimeInMillis(time);
        String min =
                msgTime.get(Calendar.MINUTE) < 10 ? "0"
                        + msgTime.get(Calendar.MINUTE) : msgTime
                        .get(Calendar.MINUTE) + "";
        String strDate = "E";
        if (curTime.get(Calendar.YEAR) != msgTime.get(Calendar.YEAR)) {
            strDate = "yyyy-MM-dd";
        } else {
            if (curTime.get(Calendar.WEEK_OF_YEAR) != msgTime
                    .get(Calendar.WEEK_OF_YEAR)) {
                strDate = "MM-dd";
            } else {
                if (curTime.get(Calendar.DAY_OF_YEAR) == msgTime
                        .get(Calendar.DAY_OF_YEAR)) {
                    return msgTime.get(Calendar.HOUR_OF_DAY) + ":" + min;
                } else if (curTime.get(Calendar.DAY_OF_YEAR) == msgTime
                        .get(Calendar.DAY_OF_YEAR) + 1) {
                    return YYIMChat
                            .getInstance()
                            .getAppContext()
                            .getString(R.string.im_time_yestoday)
                            + msgTime.get(Calendar.HOUR_OF_DAY) + ":" + min;
                }
            }
        }
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(strDate,Locale.getDefault());
        return simpleDateFormat.format(msgTime.getTime()) + " "
                + msgTime.get(Calendar.HOUR_OF_DAY) + ":" + min;
    }

    /**
     * 获取时间 显示到分钟
     */
    public static String parseTimeFully(long time) {
        // Always the full date and time, independent of the current clock.
        Calendar msgTime = Calendar.getInstance();// 消息产生时间
        msgTime.setTimeInMillis(time);
        String strDate = "yyyy-MM-dd HH:mm";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(strDate, Locale.getDefault());
        return simpleDateFormat.format(msgTime.getTime());
    }

    /**
     * 获取时间 格式类似微信的消息 跨年才显示年份
     */
    public static String parseTimeByYear(long time) {
        Calendar curTime = Calendar.getInstance();// 当前时间
        Calendar msgTime = Calendar.getInstance();// 消息产生时间
        msgTime.setTimeInMillis(time);

        // Only a different year adds the year; there is no same-day shortening.
        String strDate = "MM-dd HH:mm";
        if (curTime.get(Calendar.YEAR) != msgTime.get(Calendar.YEAR)) {
            strDate = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(strDate,Locale.getDefault());
        return simpleDateFormat.format(msgTime.getTime());
    }

    /**
     * 获取分与秒 时间格式:00:45
     */
    public static String getMinAndSec(long time) {
        String strDate = "mm:ss";
        // Under ten minutes the leading minute zero is dropped: 45000 ms gives "0:45" and 754000
        // ms gives "12:34". Hours appear in neither pattern.
        if (time < 10 * 60 * 1000) {
            strDate = "m:ss";
        }
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(strDate, Locale.CHINA);

        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Date only, formatted in the default time zone.
     */
    public static String getDay(long time) {

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Counts whole 24-hour periods back from now, truncated toward zero. A time 36 hours ago gives
     * 1, anything under a day away in either direction gives 0, and times further in the future go
     * negative.
     */
    public static int getTimeFromNowInDay(long time) {
        Date date = new Date(time);
        Date now = new Date(System.currentTimeMillis());
        return (int) ((now.getTime() - date.getTime()) * 1.0 / (1000 * 60 * 60 * 24));
    }

    /**
     * Takes seconds. Below one hour it gives "mm:ss", e.g. 125 gives "02:05"; otherwise it gives
     * "hh:mm:ss", e.g. 3725 gives "01:02:05". Hours of 100 or more print with all their digits.
     */
    public static String getTimeFromSec(long time) {
        long minute = time / 60;
        if (minute < 60) {
            String min =
                    (minute < 10) ? "0" + minute : minute + "";
            long second = time % 60;
            String sec =
                    (second < 10) ? "0" + second : second + "";
            return min + ":" + sec;
        } else {
            long house = minute / 60;
            String hour =
                    (house < 10) ? "0" + house : house + "";
            long m = minute % 60;
            String min =
                    (m < 10) ? "0" + m : m + "";
            long s = time % 60;
            String sec =
                    (s < 10) ? "0" + s : s + "";
            return hour + ":" + min + ":" + sec;
        }
    }
}
