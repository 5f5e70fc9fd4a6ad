package com.galnovex.uap.um.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in a given format.
 */
public class DateFormatUtil {
	private static final String[] INPUT_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	public static String formatToString(Date date, String format) {
		return date == null ? "" : new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/** value read in the given format or one of the common ones, written in format; "" when unreadable. */
	public static String formatToString(String value, String format) {
		Date date = formatToData(value, format);
		return date == null ? "" : formatToString(date, format);
	}

	public static Date formatToData(String value, String format) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		value = value.trim();
		try {
			SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
			f.setLenient(false);
			return f.parse(value);
		} catch (ParseException e) {
			// try the common ones
		}
		for (String fmt : INPUT_FORMATS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.getDefault());
				f.setLenient(false);
				return f.parse(value);
			} catch (ParseException e) {
				// next
			}
		}
		return null;
	}
}
