package com.draveto.summer.control.tabbar;

public class YYTabbarButton {
	private String chkStatus;

	private OnClickListener onClickListener;

	private String tabBtnNum;

	public Object setChkStatus(String arg0) {
		this.chkStatus = arg0;
		return null;
	}

	public void setOnClickListener(OnClickListener arg0) {
		this.onClickListener = arg0;
	}

	public Object setTabBtnNum(String arg0) {
		this.tabBtnNum = arg0;
		return null;
	}

	public String getChkStatus() {
		return chkStatus;
	}
}
