package com.draveto.summer.control.topbar;

public class SummerActionBar {
	private String bottomLineColor;

	private int backgroundColor;

	private String title;

	private int titleColor;

	private String homeTitle;

	private int homeColor;

	public void setBottomLineColor(String arg0) {
		this.bottomLineColor = arg0;
	}

	public String getLayoutParams() {
		return null;
	}

	public void setBackgroundColor(int arg0) {
		this.backgroundColor = arg0;
	}

	public void setTitle(String arg0) {
		this.title = arg0;
	}

	public void setTitleColor(int arg0) {
		this.titleColor = arg0;
	}

	public void setHomeTitle(String arg0) {
		this.homeTitle = arg0;
	}

	public void setHomeColor(int arg0) {
		this.homeColor = arg0;
	}

	public void removeAllActions() {
	}
}
