package com.galnovex.email.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class TranCharsetUtil {

	/**
	 * A header without a declared charset arrives as ISO-8859-1 bytes; re-reads them as GB2312.
	 * Text that already holds characters beyond Latin-1 is returned as it is.
	 */
	public static String TranEncodeTOGB(String str) {
		if (str == null) {
			return null;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0xff) {
				return str;
			}
		}
		return new String(str.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("GB2312"));
	}
}
