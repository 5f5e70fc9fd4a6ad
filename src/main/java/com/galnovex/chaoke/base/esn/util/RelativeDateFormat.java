/*
 * Turns timestamps into short display strings relative to the current clock: counts of seconds,
 * minutes or hours ago for recent times, and absolute dates or DateUtil formats for older ones.
 * Each format method takes now minus the input in milliseconds, walks a ladder of thresholds built
 * from the ONE_* constants, and floors the difference with the to* helpers, showing a count of
 * zero as 1. The suffix strings are read from app resources once, when the class loads.
 * formatTimeByCurrentTime instead works in seconds and spells out every nonzero unit.
 */
package com.galnovex.chaoke.base.esn.util;

import android.text.TextUtils;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，相对与现在的时间
 */
public class RelativeDateFormat {
	/**
	 * Millisecond spans; ONE_DAY is 86,400,000 and ONE_WEEK is 604,800,000.
	 */
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = 7 * ONE_DAY;

	/**
	 * These static finals are read from the application context when the class loads, so they keep
	 * the strings of the locale active at that moment for the life of the process.
	 */
	private static final String ONE_SECOND_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.miao_qian); // 秒前
	private static final String ONE_MINUTE_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.fen_qian); // 分钟前
	private static final String ONE_HOUR_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.xiaoshi_qian); // 小时前
	private static final String ONE_DAY_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.tian_qian); // 天前
	private static final String ONE_MONTH_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.yue_qian); // 月前
	private static final String ONE_YEAR_AGO = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.nian_qian); // 年前
	private static final String TODAY = ESNBaseApplication.getInstance().getApplicationContext().getString(AppResourceIds.StringRes.jintian); // 今天

	public static void main(String[] args) throws ParseException {
	    SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:s", Locale.getDefault());
	    _sdf.parse("2013-11-11 18:35:35");
	    System.out.println(1423297477);
    }

	public static Long timeToLong(String time) {
	    // Null or empty input gives 0, and so does text the pattern cannot parse, so callers
	    // cannot tell either case apart from the epoch itself.
	    if (TextUtils.isEmpty(time)) {
            return 0L;
        }
	    // The pattern uses the default time zone; when parsing, single m and s still accept
	    // two-digit fields, so "2013-11-11 18:35:35" parses.
	    SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:s", Locale.getDefault());
	    Date _date = null;
        try {
	        _date = _sdf.parse(time);
        } catch (ParseException e) {
	        e.printStackTrace();
        }
	    return _date != null ? _date.getTime(): 0;
    }

	/**
	 * format时间
	 */
	public static String format(long date) {
		// A value with exactly 10 decimal digits is taken as epoch seconds and scaled to
		// milliseconds, so 1423297477 becomes 1423297477000; a value of any other length is used
		// as milliseconds.
		if (String.valueOf(date).length() == 10) {
			date *= 1000;
		}
		Date calculatedDate = new Date(date);
		// 取时间
		long diff = new Date().getTime() - calculatedDate.getTime();

		// 如果小于1分钟
		if (diff < ONE_MINUTE) {
			// Future times give a negative diff and land in this branch; toSeconds then returns
			// zero or less, which is shown as 1.
			long sec = toSeconds(diff);
			return (sec > 0 ? sec : 1) + ONE_SECOND_AGO;
		} else if (diff < ONE_HOUR) {
			long min = toMinutes(diff);
			return (min > 0 ? min : 1) + ONE_MINUTE_AGO;
		} else {
			// 12 * 3600000 ms is 12 hours, so only a same-day time within the last 12 hours gets
			// the TODAY prefix; older same-day times fall through to the year check.
			if (DateUtil.isToday(date) && diff < 12 * 3600000) {
				return TODAY + DateUtil.getTimeFormat5(date);
			} else if (DateUtil.isCurrentYear(date)){
				return DateUtil.getDateFormat3(date);
			} else {
				return DateUtil.getDateFormat5(date);
			}
		}
	}

	/**
	 * format时间
	 */
	public static String formatTime(long date) {
		Date calculatedDate = new Date(date);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calculatedDate);
	}

	public static String formatOnday(long date) {
		Date calculatedDate = new Date(date);
		// 取时间
		long diff = new Date().getTime() - calculatedDate.getTime();

		// 如果小于1分钟
		if (diff < ONE_MINUTE) {
			long sec = toSeconds(diff);
			return (sec > 0 ? sec : 1) + ONE_SECOND_AGO;
			// 如果小于45分钟
		} else if (diff < ONE_MINUTE * 45) {
			long min = toMinutes(diff);
			return (min > 0 ? min : 1) + ONE_MINUTE_AGO;
			// 如果小于两小时
		} else if (diff < ONE_HOUR * 2) {
			// Between 45 and 120 minutes the hour count is floored: 50 minutes gives 0, shown as
			// 1, and 110 minutes gives 1.
			long hour = toHours(diff);
			return (hour > 0 ? hour : 1) + ONE_HOUR_AGO;
		} else {
			// 比如：2012/09/22
			return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(calculatedDate);
		}
	}

	/**
	 * 信息流格式化
	 */
	public static String formatFeed(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Text that does not match the full seconds pattern throws ParseException to the caller.
		Date calculatedDate = sdf.parse(date);
		// 取时间
		long diff = new Date().getTime() - calculatedDate.getTime();

		// 如果小于1分钟
		if (diff < ONE_MINUTE) {
			long sec = toSeconds(diff);
			return (sec > 0 ? sec : 1) + ONE_SECOND_AGO;
		} else if (diff < ONE_MINUTE * 45) {
			long min = toMinutes(diff);
			return (min > 0 ? min : 1) + ONE_MINUTE_AGO;
		} else if (diff < ONE_DAY) {
			long hour = toHours(diff);
			// From 45 minutes up to one day the hour count is shown, so 23 h 59 m gives 23.
			return (hour > 0 ? hour : 1) + ONE_HOUR_AGO; 
		}

		// At a day or more, the input text is returned unchanged.
		return date;
	}
	
	/**
	 * 投票格式化
	 */
	public static String formatVote(long date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 取时间
		long diff = new Date().getTime() - date;
		// 如果小于1分钟
		if (diff < ONE_MINUTE) {
			long sec = toSeconds(diff);
			return (sec > 0 ? sec : 1) + ONE_SECOND_AGO;
		} else if (diff < ONE_HOUR) {
			long min = toMinutes(diff);
			return (min > 0 ? min : 1) + ONE_MINUTE_AGO;
		} else if (diff < ONE_DAY) {
			long hour = toHours(diff);
			return (hour > 0 ? hour : 1) + ONE_HOUR_AGO;
		}

		return sdf.format(new Date(date));
	}

	public static String formatTimeByCurrentTime(long timeInSeconds) {
		// The input is epoch seconds; taking the absolute difference makes past and future times
		// format alike.
		long d = Math.abs(new Date().getTime() / 1000 - timeInSeconds);
		String mT = "";
		// A month counts as 30 days (2,592,000 s). Each nonzero unit is appended, using the plural
		// resource when its count exceeds 1. A gap under one minute gives an empty string.
		if (d / (3600 * 24 * 30) > 0) {
			mT += d / (3600 * 24 * 30) + ESNBaseApplication.getContext().getString(
					d / (3600 * 24 * 30) > 1 ? AppResourceIds.StringRes.time_span_months : AppResourceIds.StringRes.time_span_month);
		}
		if ((d % (3600 * 24 * 30)) / (3600 * 24) > 0) {
			mT += (d % (3600 * 24 * 30)) / (3600 * 24) + ESNBaseApplication.getContext().getString(
					(d % (3600 * 24 * 30)) / (3600 * 24) > 1 ? AppResourceIds.StringRes.time_span_days : AppResourceIds.StringRes.time_span_day);
		}
		if ((d % (3600 * 24)) / 3600 > 0) {
			mT += (d % (3600 * 24)) / 3600 + ESNBaseApplication.getContext().getString(
					(d % (3600 * 24)) / 3600 > 1 ? AppResourceIds.StringRes.time_span_hours : AppResourceIds.StringRes.time_span_hour);
		}
		// The minute count rounds up when seconds remain, but only if at least one whole minute
		// exists. For d = 90061 the result is 1 day and 1 hour, then 61 seconds becomes 1 + 1 = 2
		// minutes; d = 3600 appends no minutes.
		if ((d % 3600) / 60 > 0) {
			mT += ((d % 3600) / 60) + ((d % 60) > 0 ? 1 : 0)
					+ ESNBaseApplication.getContext().getString(
							((d % 3600) / 60) + ((d % 60) > 0 ? 1 : 0) > 1 ? AppResourceIds.StringRes.time_span_minutes : AppResourceIds.StringRes.time_span_minute);
		}
		return mT;
	}

	/**
	 * Integer division truncates toward zero, so negative spans give zero or negative counts.
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toMonths(date) / 365L;
	}
}
