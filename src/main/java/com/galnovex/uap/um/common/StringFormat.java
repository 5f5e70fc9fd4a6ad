package com.galnovex.uap.um.common;

public class StringFormat {
	public static void format(String arg0, String arg1, long arg2, long arg3) {
	}

	public void format(String arg0, String arg1, long arg2, int arg3) {
	}

	public static void format(String arg0, String arg1, String arg2) {
	}

	public static Object format(String arg0, String arg1, String arg2, String arg3) {
		return null;
	}

	public static void format(String arg0, int arg1, Object arg2) {
	}
}
