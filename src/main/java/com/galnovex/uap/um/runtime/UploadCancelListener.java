package com.galnovex.uap.um.runtime;

import android.content.DialogInterface;

/**
 * "No" of the upload question: the upload is dropped and the dialog closes.
 */
public class UploadCancelListener implements DialogInterface.OnClickListener {
	private final UploadResultListener owner;

	public UploadCancelListener(UploadResultListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
