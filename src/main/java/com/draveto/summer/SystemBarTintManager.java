package com.draveto.summer;

public class SystemBarTintManager {
	private boolean statusBarTintEnabled;

	private int statusBarTintColor;

	public void setStatusBarTintEnabled(boolean arg0) {
		this.statusBarTintEnabled = arg0;
	}

	public void setStatusBarTintColor(int arg0) {
		this.statusBarTintColor = arg0;
	}
}
