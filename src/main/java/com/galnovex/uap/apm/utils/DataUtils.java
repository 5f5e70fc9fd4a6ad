package com.galnovex.uap.apm.utils;

import java.util.Locale;

/**
 * Sizes as text.
 */
public class DataUtils {

	/** bytes in KB with two decimals, e.g. 1536 -> "1.50". */
	public static String FormatSizeKB(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / 1024.0);
	}
}
