package com.galnovex.uap.um.common;

public class Common {
	public static int genericId() {
		return 0;
	}

	public static boolean isEmpty(String arg0) {
		return false;
	}
}
