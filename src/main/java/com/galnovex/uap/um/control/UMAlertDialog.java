package com.galnovex.uap.um.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that offers a list of choices (the telephone control's call / message choice).
 */
public class UMAlertDialog {
	private final AlertDialog.Builder builder;
	private AlertDialog dialog;

	public UMAlertDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void addUMAlertDialogItems(String[] items, DialogInterface.OnClickListener listener) {
		builder.setItems(items, listener);
	}

	public AlertDialog create() {
		dialog = builder.create();
		return dialog;
	}

	public void show() {
		if (dialog == null) {
			create();
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
