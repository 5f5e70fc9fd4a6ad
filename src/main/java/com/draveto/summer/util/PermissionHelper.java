package com.draveto.summer.util;

public class PermissionHelper {
	public static void requestPermissions(XService arg0, int arg1, String[] arg2) {
	}

	public static boolean hasPermission(XService arg0, String arg1) {
		return false;
	}
}
