package com.draveto.summer.util;

import android.app.Activity;
import android.content.Context;
import com.draveto.summer.core2.SuperSummerActivity;

public class DensityUtil {
	public static String getScreenWidth(Context arg0) {
		return null;
	}

	public static String getScreenHeight(Context arg0) {
		return null;
	}

	public static Object dip2px(Context arg0, int arg1) {
		return null;
	}

	public static String getStatusHeight(Context arg0) {
		return null;
	}

	public static String getStatusHeight(Activity arg0) {
		return null;
	}

	public static String getStatusHeight(SuperSummerActivity arg0) {
		return null;
	}

	public static String getScreenWidth(SuperSummerActivity arg0) {
		return null;
	}

	public static String getScreenHeight(SuperSummerActivity arg0) {
		return null;
	}
}
