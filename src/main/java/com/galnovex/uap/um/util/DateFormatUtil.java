package com.galnovex.uap.um.util;

import java.util.Date;

public class DateFormatUtil {
	public static Object formatToString(String arg0, String arg1) {
		return null;
	}

	public static Date formatToData(String arg0, String arg1) {
		return null;
	}
}
