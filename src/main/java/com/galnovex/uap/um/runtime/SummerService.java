package com.galnovex.uap.um.runtime;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

/**
 * Services of the summer windows: the status bar style ("dark": dark icons on a light bar,
 * anything else: light icons on a dark bar).
 */
public class SummerService {

	public static void setStatusBarStyle(UMEventArgs args) {
		final UMActivity activity = args.getUMActivity();
		final boolean dark = "dark".equalsIgnoreCase(args.getString("statusBarStyle", ""));
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View decor = activity.getWindow().getDecorView();
				int flags = decor.getSystemUiVisibility();
				flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				decor.setSystemUiVisibility(flags);
				activity.getWindow().setStatusBarColor(dark ? Color.WHITE : Color.BLACK);
			}
		});
	}
}
