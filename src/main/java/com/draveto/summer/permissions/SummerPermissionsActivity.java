package com.draveto.summer.permissions;

public class SummerPermissionsActivity {
	public static void startActivityForResult(SummerWelcomeActivity arg0, int arg1, String[] arg2) {
	}
}
