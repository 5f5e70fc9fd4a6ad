package com.galnovex.uap.um.control.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The runtime's message dialog. Its Builder gathers title, message, buttons and an optional view;
 * show(anim, dismissDelay) shows the dialog, plays a named animation on it (an android.R.anim
 * name, e.g. "fade_in") and closes it after dismissDelay milliseconds when that is a number.
 */
public class UMAlertDialog extends AlertDialog {
	protected UMAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		private final Context context;

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		public AlertDialog show(String anim, String dismissDelay) {
			final AlertDialog dialog = create();
			dialog.show();
			if (anim != null && anim.length() > 0 && dialog.getWindow() != null) {
				int id = context.getResources().getIdentifier(anim, "anim", "android");
				View decor = dialog.getWindow().getDecorView();
				if (id != 0 && decor != null) {
					Animation animation = AnimationUtils.loadAnimation(context, id);
					decor.startAnimation(animation);
				}
			}
			long delay = parseDelay(dismissDelay);
			if (delay > 0) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, delay);
			}
			return dialog;
		}

		private static long parseDelay(String value) {
			if (value == null || value.trim().length() == 0) {
				return 0;
			}
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}
	}
}
