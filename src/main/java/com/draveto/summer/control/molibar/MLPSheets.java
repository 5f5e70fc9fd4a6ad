package com.draveto.summer.control.molibar;

public class MLPSheets {
	private int backgroundColor;

	private String themeConfigure;

	private int id;

	public void getChildAt(int arg0) {
	}

	public void setBackgroundColor(int arg0) {
		this.backgroundColor = arg0;
	}

	public String getChildCount() {
		return null;
	}

	public void bindItem(MLTabbarButton arg0) {
	}

	public void setThemeConfigure(String arg0) {
		this.themeConfigure = arg0;
	}

	public void setId(int arg0) {
		this.id = arg0;
	}

	public String getDefaultHeight() {
		return null;
	}
}
