/*
 * Builds and shows dialogs through CustomDialog.Builder, filling in default button texts and click
 * handlers, and offers guards for when an Activity can host or dismiss one. The shorter
 * showCustomDialog overloads funnel into the nine-argument form with left gravity and default
 * texts, while showDialog builds a single-button, centered variant. showCustomDialog and
 * showDialog return the shown Dialog, or null when the context is null.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.view.CustomDialog;

public class DialogUtil {

	/**
	 * 弹出自定义样式的对话框
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 */
	public static Dialog showCustomDialog(Context context, String title,
			String message, OnClickListener listener, boolean isCancel) {
		// Only a positive handler is given, so the negative button falls back to plain dismissal.
		return showCustomDialog(context, title, message, Gravity.LEFT,
				null, null, listener,
				null, isCancel);
	}

	/**
	 * 弹出自定义样式的对话框
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 * @param listener2
	 */
	public static Dialog showCustomDialog(Context context, String title,
			String message, OnClickListener listener,
			OnClickListener listener2, boolean isCancel) {
		return showCustomDialog(context, title, message, Gravity.LEFT,
				null, null, listener,
				listener2, isCancel);
	}

	/**
	 * 弹出自定义样式的对话框
	 * 
	 * @param context
	 * @param message
	 * @param gravity
	 * @param okText
	 * @param cancleText
	 * @param listener
	 * @param listener2
	 */
	public static Dialog showCustomDialog(Context context, @Nullable String title,
			String message, int gravity, @Nullable String okText, @Nullable String cancleText,
            @Nullable OnClickListener listener, @Nullable OnClickListener listener2, boolean isCancel) {
		if (context == null)
			return null;

		// A missing negative handler becomes one that only dismisses; a missing positive handler
		// then reuses it, so with neither supplied both buttons just close the dialog.
		if (listener2 == null) {
			listener2 = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}

		if (listener == null) {
			listener = listener2;
		}
		// Null or empty button labels fall back to the ok and cancel string resources.
		if(TextUtils.isEmpty(okText)) {
		    okText = context.getString(R.string.ok);
        }
        if(TextUtils.isEmpty(cancleText)) {
            cancleText = context.getString(R.string.cancel);
        }
		Dialog dialog = new CustomDialog.Builder(context).setTitle(title).setMessage(message).setGrivty(gravity)
				.setPositiveButton(okText, listener).setNegativeButton(cancleText, listener2)
				.create();
		// With isCancel false neither the back key nor a touch outside closes the dialog, so the
		// user has to press a button.
		if (!isCancel) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 弹出自定义样式的对话框
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 */
	public static Dialog showDialog(Context context, String title,
			String message, OnClickListener listener, boolean isCancel) {
		if (context == null)
			return null;

		if (listener == null) {
			listener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		// One button labelled from the ok resource, with the message centered horizontally; a null
		// listener was replaced above by one that dismisses.
		Dialog dialog = new CustomDialog.Builder(context).setMessage(message)
				.setGrivty(Gravity.CENTER_HORIZONTAL)
				.setPositiveButton(R.string.ok, listener).create();
		if (!isCancel) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 判断当前传进的activity 是否可以弹对话框
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean canShow(Activity activity) {
		// A null or finishing activity cannot host a dialog.
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		// isDestroyed exists only from API 17, so on older versions the check relies on
		// isFinishing alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
		return true;
	}
	
	/**
	 * Shows a two-button prompt only when canShow allows. The wait button dismisses, while the
	 * back button hands the dialog and button index to the caller's listener, which must be
	 * non-null by the time it is tapped. The dialog is not returned, so callers cannot dismiss it
	 * themselves.
	 */
	public static void showTimeTaskDialog(Activity activity,OnClickListener onClickListener){
		if (DialogUtil.canShow(activity)) {
			new CustomDialog.Builder(activity)
					.setMessage(R.string.restart_sms)
					.setNegativeButton(R.string.wait, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.back, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onClickListener.onClick(dialog, which);
						}
					}).create().show();
		}
	}
	
	/**
	 * 优化的dismiss
	 * 
	 * @param context
	 * @param dialog
	 */
	public static void dismissDialog(Activity context, Dialog dialog) {
		// A null activity does not block dismissal; only a finishing one does.
		if (context != null && context.isFinishing()) {
			return; // 避免 activity已销毁，无法去撤销弹框
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	

}
