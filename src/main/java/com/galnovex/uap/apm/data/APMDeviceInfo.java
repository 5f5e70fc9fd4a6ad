package com.galnovex.uap.apm.data;

import android.content.Context;

public class APMDeviceInfo {
	public static String getAppname(Context arg0) {
		return null;
	}

	public static String getVersionName(Context arg0) {
		return null;
	}

	public static String getOsversion() {
		return null;
	}

	public static String getNetType(Context arg0) {
		return null;
	}

	public static String getOperator(Context arg0) {
		return null;
	}

	public static String getIntegerRooted() {
		return null;
	}
}
