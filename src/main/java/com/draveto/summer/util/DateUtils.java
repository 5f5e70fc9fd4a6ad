/*
 * Converts between date strings, Date objects and epoch milliseconds and builds Chinese display
 * labels such as relative times, weekdays and month-day text. Most string input is parsed with the
 * yyyy-MM-dd HH:mm:ss pattern through parseDate or a local formatter. The friendly-time methods
 * compare the parsed instant with the current clock and hand sub-day gaps to getHourInterval. The
 * trend methods compare calendar fields of today and the parsed date and append getTimeInterval.
 * Each method builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.draveto.summer.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/** 天 */
	public static final long ONE_DAY = 24L * 60L * 60L * 1000L;

	/** 小时 */
	public static final long ONE_HOUR = 60L * 60L * 1000L;

	/** 分钟 */
	public static final long ONE_MINUTE = 60L * 1000L;

	private static final String default_format = "yyyy-MM-dd HH:mm:ss";
	private static final String notify_format = "yyyyMMddHHmmss";
	private final static String tag = DateUtils.class.getName();
	
	/**
	 * 
	 * @var DAY_IN_MILLIS 一天毫秒数
	 */
	public static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;
	
	/**
	 * 
	 * @var ONE_WEEK 一周毫秒数
	 */
	public static final long ONE_WEEK = 7L * 24L * 60L * 60L * 1000L;
	
	/**
	 * 
	 * @var ONE_SECOND 一秒毫秒数
	 */
	public static final long ONE_SECOND = 1000L;
	/**
	 * 获取当前时间的字符串表示, 格式为"yyyy-MM-dd HH:mm:ss"
	 * 
	 * @return "yyyy-MM-dd HH:mm:ss" 格式的时间
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(default_format);
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 获取当前时间的字符串表示, 格式为"yyyyMMddHHmmss"
	 * 
	 * @return "yyyyMMddHHmmss" 格式的时间
	 */
	public static String getNotifyStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(notify_format);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	/**
	 * 将符合格式yyyy-MM-dd HH:mm:ss的字符串转换成Date
	 * 
	 * @param strDate
	 *            字符串日期
	 * @return 日期
	 */
	public static Date parseDate(String strDate) {
		// 如果有微秒的话，也只用 yyyy-MM-dd HH:mm:ss 这部分
		SimpleDateFormat sdf = new SimpleDateFormat(default_format);
		Date date = null;
		// Null, empty or blank input returns null without parsing; a parse failure is logged and
		// also returns null.
		if (strDate != null && strDate.trim().length() > 0) {
			try {
				date = sdf.parse(strDate);
			} catch (ParseException e) {
				Log.e(tag, e.getMessage());
			}
		}
		return date;
	}
	
    /**
     * 
     * <格式化时间>
     * <输入:yyyy-MM-dd HH:mm:ss.SSSSSS>
     * <获取格式化之后的时间>
     * 
     * @param strDate "yyyy-MM-dd HH:mm:ss.SSSSSS"
     * @return 当天返回相对时间，否则返回"yyyy-MM-dd"
     */
    public static String formatFriendlyTime(String strDate) {
        String sendTimeStr = null;
        Date iDate = parseDate(strDate);
        if (null == iDate) {
            sendTimeStr = "Unknown";
        }
        else {
            // 新消息归属当天，显示相对时间
            long dateTaken = iDate.getTime();
            long nowTaken = System.currentTimeMillis();
            // Whole days elapsed, by integer division of milliseconds by 86,400,000 truncated
            // toward zero: 3 hours ago gives 10,800,000 / 86,400,000 = 0, so the label comes from
            // getHourInterval (3小时前); 30 hours ago gives 1 and the date text. A time less than a
            // day in the future also yields 0.
            long interval_day = (nowTaken - dateTaken) / (60 * 60 * 1000 * 24);

            System.out.println("interval_day = " + interval_day);
            if (interval_day == 0) {
                long interval_minute = (nowTaken - dateTaken);

                sendTimeStr = getHourInterval(interval_minute);
            }
            else {
                sendTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(dateTaken);

            }
        }

        return sendTimeStr;
    }
	
    /**
     * 
     * 获取标准显示时间：当天为相对时间，2到6天前为星期，其余为"yyyy/MM/dd"
     * 
     * @param strDate
     * @param shortTime 为true时不显示日期
     * @return
     */
    public static String getStandardTime(String strDate, boolean shortTime) {
        String sendTimeStr = null;
        Date iDate = parseDate(strDate);
        if (null == iDate) {
            sendTimeStr = "Unknown";
        }
        else {
            // 新消息归属当天，显示相对时间
            long dateTaken = iDate.getTime();
            long nowTaken = System.currentTimeMillis();
            long interval_day = (nowTaken - dateTaken) / (60 * 60 * 1000 * 24);
            sendTimeStr = "";
            // Day 0 gives the relative label and days 2 to 6 the weekday of strDate. Day 1, day 7
            // or later, and negative counts give the yyyy/MM/dd date, which shortTime suppresses,
            // leaving an empty string.
            if (interval_day == 0) {
                long interval_minute = (nowTaken - dateTaken);

                sendTimeStr = getHourInterval(interval_minute);
            }
            else if (interval_day > 1 && interval_day < 7) {
                // getWeek reparses the original string with yyyy-MM-dd, reading only its date
                // part.
                sendTimeStr = getWeek(strDate);
            }
            else {
                if (!shortTime) {
                    sendTimeStr = new SimpleDateFormat("yyyy/MM/dd").format(dateTaken);
                }
            }
        }

        return sendTimeStr;
    }

	public static String getStringForTrend(String date) {
		String dateStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat(default_format);
		// Null or empty input returns the empty string, as does a parse failure below.
		if (!TextUtils.isEmpty(date)) {
			// 今天的日历
			Calendar todayCalendar = Calendar.getInstance();
			// 需要解析的日历
			Calendar resolveCalendar = Calendar.getInstance();
			try {
				resolveCalendar.setTime(formatter.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
				return dateStr;
			}
			int todayYear = todayCalendar.get(Calendar.YEAR);
			int resolveYear = resolveCalendar.get(Calendar.YEAR);
			int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
			int resolveMonth = resolveCalendar.get(Calendar.MONTH) + 1;
			int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
			int resolveDay = resolveCalendar.get(Calendar.DAY_OF_MONTH);
			// The day after the parsed day, compared with today to detect yesterday within the
			// same month: parsed day 14 and today 15 gives 昨天 plus the time.
			int day = resolveDay + 1;
			if (todayYear == resolveYear) {
				if (todayMonth == resolveMonth) {
					if (todayDay == resolveDay) {
						dateStr = getTimeInterval(resolveCalendar);
					} else if (todayDay == day) {
						dateStr = "昨天 " + getTimeInterval(resolveCalendar);
					} else {
						dateStr = resolveMonth + "月" + resolveDay + "日"
								+ " " + getTimeInterval(resolveCalendar);
					}
				} else {
					// Across a month boundary, yesterday is found by subtracting one day from now:
					// on the 1st, a parsed date on the last day of the previous month matches and
					// is labelled 昨天. A yesterday in the previous year goes to the full-year
					// branch instead.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					// 与 resolveMonth 一样从 1 开始计数
					int m = calendar.get(Calendar.MONTH) + 1;
					int d = calendar.get(Calendar.DAY_OF_MONTH);
					if ((resolveMonth == m) && (resolveDay == d)) {
						dateStr = "昨天 " + getTimeInterval(resolveCalendar);
					} else {
						dateStr = resolveMonth + "月" + resolveDay + "日"
								+ " " + getTimeInterval(resolveCalendar);
					}
				}
			} else {
				dateStr = resolveYear + "年" + resolveMonth + "月"
						+ resolveDay + "日" + " " + getTimeInterval(resolveCalendar);
			}
		}
		return dateStr;
	}
	
	/**
	 * 获得日期字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getStringTrendDate(String date) {
		String dateStr = "";

		SimpleDateFormat formatter = new SimpleDateFormat(default_format);
		if (!TextUtils.isEmpty(date)) {
			// 今天的日历
			Calendar todayCalendar = Calendar.getInstance();
			// 需要解析的日历
			Calendar resolveCalendar = Calendar.getInstance();
			// On a parse failure the calendar keeps the current time, so today's month and day are
			// returned.
			try {
				resolveCalendar.setTime(formatter.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int todayYear = todayCalendar.get(Calendar.YEAR);
			int resolveYear = resolveCalendar.get(Calendar.YEAR);
			// 今天的月份
			int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
			// 需要解析的月份
			int resolveMonth = resolveCalendar.get(Calendar.MONTH) + 1;
			int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
			int resolveDay = resolveCalendar.get(Calendar.DAY_OF_MONTH);

			if (todayYear == resolveYear) {
				dateStr = resolveMonth + "月" + resolveDay + "日";
			} else {
				dateStr = resolveYear + "年" + resolveMonth + "月" + resolveDay
						+ "日";
			}

		}
		return dateStr;
	}

	/**
	 * 获得详细时间字符串
	 * 
	 * @param calendar
	 * @return
	 */
	private static String getTimeInterval(Calendar calendar) {
		String timeText = "";
		// The AM/PM label is paired with the 24-hour HOUR_OF_DAY rather than the 12-hour field,
		// and the minute is zero-padded: 14:05 gives 下午 14:05 and 9:07 gives 上午 9:07.
		int am_pm = calendar.get(Calendar.AM_PM);
		String minute = String.valueOf(calendar.get(Calendar.MINUTE));
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		if (am_pm == Calendar.AM) {
			timeText = "上午 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute;
		} else if (am_pm == Calendar.PM) {
			timeText = "下午 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute;
		}
		return timeText;
	}

	/**
	 * Date转换成字符串
	 * 
	 * @param date
	 *            为日期类型
	 * @param date_format
	 *            日期格式(例如yyyy-MM-dd HH:mm:ss)
	 * @return
	 */
	public static String dateToString(Date date, String date_format) {
		// A new formatter per call; an invalid pattern makes the SimpleDateFormat constructor
		// throw IllegalArgumentException.
		SimpleDateFormat formater = new SimpleDateFormat(date_format);
		return formater.format(date);
	}

	
	/**
	 * 字符串转换成Date
	 * 
	 * @param strTime
	 *            时间的字符串形式,(例如2013-07-18 10:48:26)
	 * @param date_format
	 *            日期格式(例如yyyy-MM-dd HH:mm:ss)
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDate(String strTime, String date_format)
			throws ParseException {
		SimpleDateFormat formater = new SimpleDateFormat(date_format);
		// Throws ParseException when strTime does not begin with text matching the pattern;
		// trailing text after a match is ignored.
		Date date = formater.parse(strTime);
		return date;
	}

	/**
	 * long型long类型转换成String类型
	 * 
	 * @param lTime
	 *            毫秒数
	 * @param formatType
	 *            格式为yyyy-MM-dd HH:mm:ss
	 * @return
	 * @throws ParseException
	 */
	public static String longToString(long lTime, String formatType)
			throws ParseException {
		Date date = longToDate(lTime, formatType); // long类型转成Date类型
		String strTime = dateToString(date, formatType); // date类型转成String
		return strTime;
	}
	/**
	 * long型转换成Date类型
	 * 
	 * @param lTime
	 *            毫秒数
	 * @param formatType
	 *            格式为yyyy-MM-dd HH:mm:ss
	 * @return
	 * @throws ParseException
	 */
	public static Date longToDate(long lTime, String formatType)
			throws ParseException {
		// Formatting then reparsing truncates the instant to the pattern's precision: with
		// yyyy-MM-dd HH:mm:ss a value carrying 500 ms comes back without it, and with yyyy-MM-dd
		// it comes back at the start of that day.
		Date currentTime = new Date(lTime);
		String strTime = dateToString(currentTime, formatType);
		Date date = stringToDate(strTime, formatType);
		return date;
	}
	/**
	 * String类型转换成long类型
	 * 
	 * @param strTime
	 *            String类型时间格式例如"2013-07-18 10:48:26"
	 * @param formatType
	 *            要转换的字符串时间格式的SimpleDateFormat类型格式，例如"yyyy-MM-dd HH:mm:ss"
	 * @return
	 * @throws ParseException
	 */
	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}
	/**
	 * date类型转换成long类型
	 * 
	 * @param date
	 *            一个时间类型
	 * @return
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}
	
	public static String getHourInterval(long interval_minute) {
		long interval_hour;
		String hourStr = "";
		// The argument is elapsed milliseconds: 1,500,000 gives hour 0 and 25 minutes, so 25分钟前;
		// 7,200,000 gives 2小时前; 90,000,000 gives 一天前.
		interval_hour = interval_minute / (60 * 60 * 1000);
		System.out.println("interval_hour = " + interval_hour);
		if (interval_hour == 0) {
			long interval_second = interval_minute / (60 * 1000);
			System.out.println("interval_minute = " + interval_second);
			// Under five minutes either way, including slightly future times, reads as 刚刚.
			if (Math.abs(interval_second) < 5) {
				hourStr = "刚刚";
			}
			else {
				hourStr = interval_second + "分钟前";
			}
		}
		else if (interval_hour >= 1 && interval_hour < 24) {
			hourStr = interval_hour + "小时前";
		}
		else if (interval_hour >= 24) {
			hourStr = "一天前";
		}
		return hourStr;
	}
	
	/**
	 * 获取当前星期
	 * @return "星期X" 格式数据
	 */
	public static String getCurrentWeek() {
		String week = "";
		Calendar c = Calendar.getInstance();
		// Read in GMT+8 regardless of the device zone; DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday, so Sunday gives 星期天.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// 本周的第几天
		String count = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(count)) {
			week = "天";
		} else if ("2".equals(count)) {
			week = "一";
		} else if ("3".equals(count)) {
			week = "二";
		} else if ("4".equals(count)) {
			week = "三";
		} else if ("5".equals(count)) {
			week = "四";
		} else if ("6".equals(count)) {
			week = "五";
		} else if ("7".equals(count)) {
			week = "六";
		}
		return "星期" + week;
	}
	/**
	 * 获取星期数
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeek(String date) {
		String dateStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar resolveCalendar = Calendar.getInstance();
		try {
			// Only the leading yyyy-MM-dd part is parsed; on failure the calendar keeps the
			// current time, so today's weekday is returned.
			resolveCalendar.setTime(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Exactly one of these checks matches, so a single character is appended.
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dateStr += "天";
		}

		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			dateStr += "一";
		}
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			dateStr += "二";
		}
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			dateStr += "三";
		}
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			dateStr += "四";
		}
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			dateStr += "五";
		}
		if (resolveCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			dateStr += "六";
		}
		return "星期" + dateStr;
	}

	/**
	 * 
	 * 获取当前的月日，格式为"M月d日"
	 * 
	 * @return
	 */
	public static String getCurrentMonthDay() {
		Calendar c = Calendar.getInstance();
		// Month and day are taken in GMT+8; MONTH is zero-based, hence the +1.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// 月份
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		// 日期
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		
		return (month+"月"+day+"日");
	}

}
