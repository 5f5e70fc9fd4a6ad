package com.galnovex.uap.sns.protocol.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of the protocol's text fields.
 */
public class Base64 {

	public static byte[] decode(String text) throws UnsupportedEncodingException {
		return android.util.Base64.decode(text.getBytes("US-ASCII"), android.util.Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
