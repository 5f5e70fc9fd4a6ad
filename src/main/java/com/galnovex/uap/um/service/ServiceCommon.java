package com.galnovex.uap.um.service;

/**
 * Helpers of the service layer.
 */
public class ServiceCommon {

	/** True for null, "", blanks and the text "null". */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}
}
