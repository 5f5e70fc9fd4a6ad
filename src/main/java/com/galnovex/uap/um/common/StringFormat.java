package com.galnovex.uap.um.common;

/**
 * Fills "{0}", "{1}", ... in a pattern with the arguments' text.
 */
public class StringFormat {

	public static String format(String pattern, Object... args) {
		if (pattern == null) {
			return null;
		}
		String result = pattern;
		for (int i = 0; args != null && i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
