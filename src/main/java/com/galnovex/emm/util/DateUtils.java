/*
 * Formats and parses date strings for display, mostly turning a "yyyy-MM-dd HH:mm:ss" timestamp
 * into relative Chinese labels such as minutes ago, yesterday or a weekday. parseDate is the
 * shared entry point: formatFriendlyTime, getStandardTime and getHourInterval parse through it,
 * return "Unknown" when it gives null, then pick a label from the time elapsed since
 * System.currentTimeMillis. getStringForTrend and getStringTrendDate compare calendar fields
 * instead, with getTimeInterval rendering the clock part. The remaining helpers convert between
 * Date, long and String with a caller-supplied pattern.
 */
package com.galnovex.emm.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	private static final String tag = DateUtils.class.getName();
	/**
	 * Input pattern for parseDate and every helper built on it; strings without the time part fail
	 * to parse.
	 */
	private static final String default_format = "yyyy-MM-dd HH:mm:ss";
	private static final String notify_format = "yyyyMMddHHmmss";
	/**
	 * 24 * 60 * 60 * 1000, the same value as ONE_DAY.
	 */
	public static final long DAY_IN_MILLIS = 86400000L;

	public static final long ONE_SECOND = 1000;
	public static final long ONE_MINUTE = 60 * ONE_SECOND;
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	public static final long ONE_WEEK = 7 * ONE_DAY;

	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(default_format);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * Fourteen digits with no separators, year first, so the strings sort in time order.
	 */
	public static String getNotifyStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(notify_format);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * 解析日期
	 * */
	public static Date parseDate(String dateString) {
		DateFormat format = new SimpleDateFormat(default_format);
		Date date = null;
		try {
			// Null or blank input returns null without logging; a parse failure is logged and also
			// returns null.
			if (dateString != null && dateString.trim().length() > 0) {
				date = format.parse(dateString);
			}
		} catch (ParseException e) {
			LogMa.e(tag, e.getMessage());
		}
		return date;
	}

	public static String formatFriendlyTime(String sDate) {
		Date time = null;
		if (null == (time = parseDate(sDate))) {
			return "Unknown";
		}
		long curTime = System.currentTimeMillis();
		// Integer division truncates, so anything under 24 hours old gives 0; for example 30 hours
		// is 108,000,000 / 86,400,000 = 1 and shows the plain date.
		long interval_day = (curTime - time.getTime()) / DAY_IN_MILLIS;
		System.out.println("interval_day = " + interval_day);
		String ftime = "";
		if (interval_day == 0) {
			ftime = getHourInterval(sDate);
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ftime = formatter.format(time.getTime());
		}

		return ftime;
	}
	
	public static String getStandardTime(String sDate, boolean isWithHAMS) {
		Date time = null;
		if (null == (time = parseDate(sDate))) {
			return "Unknown";
		}
		long curTime = System.currentTimeMillis();
		// Days elapsed, truncated: 0 or 1 means under 48 hours, 2 to 6 shows the weekday, and 7 or
		// more, or a time at least a day ahead (negative), takes the full-date branch.
		long interval = (curTime - time.getTime()) / DAY_IN_MILLIS;
		String ftime = "";
		if (interval == 0 || interval == 1) {
			ftime = getHourInterval(sDate);
		}else if (interval > 1 && interval < 7) {
			ftime = getWeek(sDate);
		}else {
			if(isWithHAMS){
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            String strDate = formatter.format(time.getTime());
	            // Splitting on the space leaves HH:mm:ss in arr[1], which is appended to the
	            // year-month-day text with no separator.
	            String[] arr = strDate.split(" ");
	            String hAMSStr = arr[1];
	            String ymd = getStringTrendDate(sDate);
	            ftime = ymd+hAMSStr;
			}else{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				ftime = formatter.format(time.getTime());
			}
		}
		return ftime;
	}
	
	/**
	 * 获取时间公告类似"QQ空间"样式的日期
	 */
	public static String getStringForTrend(String strDate) {
		// Empty or unparseable input returns "".
		String ret = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (!TextUtils.isEmpty(strDate)) {
			Calendar calendarCurr = Calendar.getInstance();
			Calendar calendarDate = Calendar.getInstance();
			try {
				calendarDate.setTime(formatter.parse(strDate));
			} catch (ParseException e1) {
				e1.printStackTrace();
				return ret;
			}
			int yearCurr = calendarCurr.get(Calendar.YEAR);
			int yearDate = calendarDate.get(Calendar.YEAR);
			int monthCurr = calendarCurr.get(Calendar.MONTH) + 1; // java中月份是从0开始计数的
			int monthDate = calendarDate.get(Calendar.MONTH) + 1;
			int dayCurr = calendarCurr.get(Calendar.DAY_OF_MONTH);
			int dayDate = calendarDate.get(Calendar.DAY_OF_MONTH);
			// Fields are compared as calendar values in the device time zone, not as elapsed time;
			// a date in an earlier year always shows the year, even when it was yesterday.
			if (yearCurr == yearDate) { // 同一年
				if (monthCurr == monthDate) { // 同一月
					if (dayCurr == dayDate) { // 同一天
						ret = getTimeInterval(calendarDate);
					} else if ((dayCurr) == (dayDate + 1)) { // 昨天
						ret = "昨天 " + getTimeInterval(calendarDate);
					} else {
						ret = monthDate + "月" + dayDate + "日 " + getTimeInterval(calendarDate);
					}
				} else {
					// Across a month boundary the real previous day is computed, so the last day
					// of the prior month still reads as yesterday.
					Calendar yesterday = Calendar.getInstance();
					yesterday.add(Calendar.DATE, -1);
					int monthYesterday = yesterday.get(Calendar.MONTH) + 1;
					int dayYesterday = yesterday.get(Calendar.DAY_OF_MONTH);
					if (monthDate == monthYesterday && dayDate == dayYesterday) {
						ret = "昨天 " + getTimeInterval(calendarDate);
					} else {
						ret = monthDate + "月" + dayDate + "日 " + getTimeInterval(calendarDate);
					}
				}
			} else {
				ret = yearDate + "年" + monthDate + "月" + dayDate + "日 " + getTimeInterval(calendarDate);
			}
		}
		return ret;
	}

	public static String getStringTrendDate(String strDate) {
		String ret = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (!TextUtils.isEmpty(strDate)) {
			Calendar calendarCurr = Calendar.getInstance();
			Calendar calendarDate = Calendar.getInstance();
			try {
				calendarDate.setTime(formatter.parse(strDate));
			} catch (ParseException e1) {
				e1.printStackTrace();
				return ret;
			}
			// Only year, month and day, without zero padding. Unparseable input gives "".
			int yearCurr = calendarCurr.get(Calendar.YEAR);
			int yearDate = calendarDate.get(Calendar.YEAR);
			int monthCurr = calendarCurr.get(Calendar.MONTH) + 1; // java中月份是从0开始计数的
			int monthDate = calendarDate.get(Calendar.MONTH) + 1;
			int dayCurr = calendarCurr.get(Calendar.DAY_OF_MONTH);
			int dayDate = calendarDate.get(Calendar.DAY_OF_MONTH);
			ret = yearDate + "年" + monthDate + "月" + dayDate + "日";
		}
		return ret;
	}

	/**
	 * The prefix comes from AM_PM but the hour from HOUR_OF_DAY, so 3:05 pm renders as 下午15:05;
	 * minutes are padded to two digits and hours are not, giving 上午9:05.
	 */
	private static String getTimeInterval(Calendar calendarDate) {
		int healthTime = calendarDate.get(Calendar.AM_PM); // 0=am, 1=pm

		String minuteStr = String.valueOf(calendarDate.get(Calendar.MINUTE));
		if (minuteStr.length() == 1) {
			minuteStr = "0" + minuteStr;
		}
		if (healthTime == 0) { // 上午
			return "上午" + calendarDate.get(Calendar.HOUR_OF_DAY) + ":" + minuteStr;
		} else { // 下午
			return "下午" + calendarDate.get(Calendar.HOUR_OF_DAY) + ":" + minuteStr;
		}
	}
	
	public static String dateToString(Date date, String formatStr) {
	    // Uses the device default time zone and locale.
	    DateFormat format = new SimpleDateFormat(formatStr);
	    return format.format(date);
	}
	
	/**
	 * Goes through longToDate, so fields finer than the pattern are dropped before formatting; the
	 * text matches formatting the long directly.
	 */
	public static String longToString(long currentTime, String formatStr) throws ParseException {
	    Date date = longToDate(currentTime, formatStr); // long类型转成Date类型
	    String strTime = dateToString(date, formatStr); // date类型转成String
	    return strTime;
	}
	
	public static Date stringToDate(String strTime, String formatStr) throws ParseException {
	    DateFormat formatter = new SimpleDateFormat(formatStr);
	    Date date = null;
	    date = formatter.parse(strTime);
	    return date;
	}
	
	public static Date longToDate(long currentTime, String formatStr) throws ParseException {
	    // Formatting then reparsing truncates to the pattern's precision: with "yyyy-MM-dd" the
	    // result is local midnight of that day.
	    Date dateOld = new Date(currentTime);
	    String sDateTime = dateToString(dateOld, formatStr);
	    Date date = stringToDate(sDateTime, formatStr);
	    return date;
	}
	
	/**
	 * Unparseable input surfaces as ParseException from stringToDate.
	 */
	public static long stringToLong(String strTime, String formatStr) throws ParseException {
	    Date date = stringToDate(strTime, formatStr);
	    if(date == null) {
	    	return 0;
	    } else {
	        long currentTime = dateToLong(date);
	        return currentTime;
	    }
	}

	public static long dateToLong(Date date) {
	    return date.getTime();
	}

	public static String getHourInterval(String sDate) {
		Date time = null;
		if (null == (time = parseDate(sDate))) {
			return "Unknown";
		}
		String ftime = "";
		Calendar calendar = Calendar.getInstance();
		long curTime = System.currentTimeMillis();
		// 3,600,000 ms per hour, truncated toward zero; a time less than an hour ahead also gives
		// 0 and goes to the minute branch.
		long interval = (curTime - time.getTime()) / (1000 * 3600);// 小时
		System.out.println("interval_hour = " + interval);
		if (interval == 0) {
			long interval_minute = (curTime - time.getTime()) / (1000 * 60);// 分钟
			System.out.println("interval_minute = " + interval_minute);
			// Under five minutes either way reads as just now; otherwise the count is shown, e.g.
			// 2,400,000 ms is 40 minutes.
			if(Math.abs(interval_minute)<5){
				ftime = "刚刚";
			}else{
				ftime = interval_minute+"分钟前";
			}
		} else if (interval >= 1 && interval < 48) { // 1-48小时内
			Calendar cal = Calendar.getInstance();
			cal.setTime(time);
			int currDay = calendar.get(Calendar.DAY_OF_MONTH);
			int date = cal.get(Calendar.DAY_OF_MONTH);
			if (currDay == date) {
				ftime = getTimeInterval(cal);
			} else {
				calendar.add(Calendar.DATE, -1);
				ftime = calendar.get(Calendar.DAY_OF_MONTH) == date ? "昨天" : "一天前";
			}
		} else if (interval >= 48) {
			ftime = "一天前";
		}
		return ftime;
	}
	
	public static String getCurrentWeek() {
		Calendar calendar = Calendar.getInstance();
		// Uses GMT+8 whatever the device zone; DAY_OF_WEEK 1 is Sunday, so Sunday maps to 天 and
		// the result is 星期天.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		if("1".equals(week)){
			week = "天";
		}else if("2".equals(week)){
			week = "一";
		}else if("3".equals(week)){
			week = "二";
		}else if("4".equals(week)){
			week = "三";
		}else if("5".equals(week)){
			week = "四";
		}else if("6".equals(week)){
			week = "五";
		}else if("7".equals(week)){
			week = "六";
		}
		week = "星期"+week;
		return week;
	}
	
	public static String getWeek(String sDate) {
		String strWeek = "";
		// Only the date prefix is needed; DateFormat.parse(String) ignores trailing text, so full
		// timestamps parse too.
		SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyy-MM-dd");      
	    Calendar c = Calendar.getInstance();
		try {
			c.setTime(formatter.parse(sDate));
		} catch (ParseException e1) {
			// On failure c keeps the current time, so today's weekday is returned; unlike
			// getCurrentWeek this uses the device time zone.
			e1.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK)==1) {
			strWeek+="天";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==2) {
			strWeek+="一";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==3) {
			strWeek+="二";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==4) {
			strWeek+="三";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==5) {
			strWeek+="四";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==6) {
			strWeek+="五";
		}
		if (c.get(Calendar.DAY_OF_WEEK)==7) {
			strWeek+="六";
		}
		return "星期"+strWeek;
	}
	
	/**
     * 获取当前月日(X月X日)
     */
    public static String getCurrentMonthDay(){
        Calendar calendar = Calendar.getInstance();
        // Fixed to GMT+8 like getCurrentWeek; month and day are not zero-padded.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return String.valueOf((calendar.get(Calendar.MONTH)+1))+ "月" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+ "日";
    }
}
