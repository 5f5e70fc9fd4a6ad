package com.draveto.summer.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The summer loading dialog: a progress dialog with a message.
 */
public class LoadingProgressDialog extends ProgressDialog {

	public LoadingProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
	}

	public void showProgressDialog(String message) {
		if (message != null && message.length() > 0) {
			setMessage(message);
		}
		show();
	}

	public void removeProgressDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
