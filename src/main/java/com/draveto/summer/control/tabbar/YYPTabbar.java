package com.draveto.summer.control.tabbar;

public class YYPTabbar {
	private String backgroundDefaulDrawable;

	private String themeConfigure;

	private int id;

	public String getDefaultHeight() {
		return null;
	}

	public void setBackgroundDefaulDrawable(String arg0) {
		this.backgroundDefaulDrawable = arg0;
	}

	public String getChildCount() {
		return null;
	}

	public String getChildAt(int arg0) {
		return null;
	}

	public void bindItem(YYTabbarButton arg0) {
	}

	public void setThemeConfigure(String arg0) {
		this.themeConfigure = arg0;
	}

	public void setId(int arg0) {
		this.id = arg0;
	}
}
