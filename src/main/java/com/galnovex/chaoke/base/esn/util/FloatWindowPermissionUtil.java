/*
 * Shows a one-time style prompt asking the user to allow drawing over other apps, and remembers
 * that it was shown. showPermissionDialog builds a non-dismissable-by-outside-touch dialog from a
 * layout with two buttons, and either button closes it, while the settings button also opens the
 * overlay permission screen through SettingsCompat. The shared-preferences flag written after
 * showing is what displayed reads back, so callers can combine hasPermission and displayed to
 * decide whether to prompt again.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.view.CustomDialog;

public class FloatWindowPermissionUtil {

	/**
	 * Preference key shared by showPermissionDialog, which writes it, and displayed, which reads
	 * it.
	 */
	private static final String SP_DISPLAYED_FLOAT_WINDOW = "sp_displayed_float_window";

	public static void showPermissionDialog(final Activity activity) {
		final Context context = activity.getApplicationContext();
		// The builder takes the activity rather than the application context, since a dialog
		// window must belong to an activity.
		final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		final View view = LayoutInflater.from(context).inflate(R.layout.layout_float_window_permission, null);
		builder.setContentView(view);
		final CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// A transparent window background lets the inflated layout supply the dialog's visible
		// shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.tv_not_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SettingsCompat.manageDrawOverlays(context);
			}
		});
		dialog.show();
		// The flag is set as soon as the dialog is shown, whichever button the user later taps, or
		// none.
		SharedPreferencesUtil.saveBoolean(context, SP_DISPLAYED_FLOAT_WINDOW, true);
	}

	/**
	 * 检查系统权限，是否可以画悬浮窗
	 * @return true-有权限，false-没有权限
	 */
	public static boolean hasPermission(Context context) {
		boolean granted = SettingsCompat.canDrawOverlays(context);
		return granted;
	}

	/**
	 * 获得弹出悬浮窗对话框的记录
	 * @return true-弹出过对话框，false-从没弹出过对话框
	 */
	public static boolean displayed(Context context) {
		boolean displayed = SharedPreferencesUtil.getBoolean(context, SP_DISPLAYED_FLOAT_WINDOW, false);
		return displayed;
	}
}
