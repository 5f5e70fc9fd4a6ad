package com.galnovex.email.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;

public class EmailTools {

	/** Background colours of the letter logos; EmailContact.logoColor indexes it. */
	public static final int[] LOGO_COLORS = new int[] { 0xff4fc3f7, 0xff81c784, 0xffffb74d, 0xffe57373, 0xff9575cd,
			0xff4db6ac };

	public static float dip2px(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	public static int getCPUCount() {
		return Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	public static DisplayMetrics getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static void closeStream(Closeable... streams) {
		for (Closeable c : streams) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void showSoftInput(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public static void closeSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
