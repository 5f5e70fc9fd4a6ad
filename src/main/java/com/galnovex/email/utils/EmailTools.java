package com.galnovex.email.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.galnovex.email.R;

import java.io.Closeable;

public class EmailTools {

	/** Colour resources of the letter logos (EmailContactListAdapter takes position % 7 of them). */
	public static final int[] LOGO_COLORS = new int[] { R.color.logo_0, R.color.logo_1, R.color.logo_2, R.color.logo_3,
			R.color.logo_4, R.color.logo_5, R.color.logo_6 };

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
