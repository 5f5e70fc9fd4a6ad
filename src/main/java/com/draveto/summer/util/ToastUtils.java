package com.draveto.summer.util;

import android.app.Activity;
import android.content.Context;
import com.draveto.summer.core2.SuperSummerActivity;

public class ToastUtils {
	public static void showShort(SuperSummerActivity arg0, String arg1) {
	}

	public static void showShort(Context arg0, String arg1) {
	}

	public static void showShort(Activity arg0, String arg1) {
	}
}
