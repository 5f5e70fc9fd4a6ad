package com.draveto.summer.util;

public class LoadingProgressDialog {
	private boolean cancelable;

	private boolean canceledOnTouchOutside;

	public void setCancelable(boolean arg0) {
		this.cancelable = arg0;
	}

	public void setCanceledOnTouchOutside(boolean arg0) {
		this.canceledOnTouchOutside = arg0;
	}

	public boolean isShowing() {
		return false;
	}

	public void dismiss() {
	}

	public void show() {
	}

	public void removeProgressDialog() {
	}

	public void showProgressDialog(String arg0) {
	}
}
