package com.galnovex.uap.emm.core.appcenter.util;

import android.content.Context;

public class CommonUtils {
	public static Object silentUpgradeKey(StartSummerActivity arg0) {
		return null;
	}

	public static void getVersionName(StartSummerActivity arg0) {
	}

	public static Object silentUpgradeKey(Context arg0) {
		return null;
	}

	public static String getVersionName(UMActivity arg0) {
		return null;
	}

	public static String getVersionName(Context arg0) {
		return null;
	}

	public String ColorUtils;
}
