package com.galnovex.email.utils;

/**
 * String checks used by the mail screens.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}
}
