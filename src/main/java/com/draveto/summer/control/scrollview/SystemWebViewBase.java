package com.draveto.summer.control.scrollview;

import org.json.JSONObject;

public class SystemWebViewBase {
	private JSONObject footerData;

	private boolean refreshFooter;

	private FrameManager.YYScrollViewOnRefreshBListener onRefreshFooterListener;

	private JSONObject headerData;

	private boolean refreshHeader;

	private FrameManager.YYScrollViewOnRefreshTListener onRefreshHeaderListener;

	private int backgroundColor;

	public void setView() {
	}

	public Object loadmoreFinish(int arg0) {
		return null;
	}

	public Object refreshFinish(int arg0) {
		return null;
	}

	public void autoRefresh() {
	}

	public void autoLoad() {
	}

	public void setFooterData(JSONObject arg0) {
		this.footerData = arg0;
	}

	public void setRefreshFooter(boolean arg0) {
		this.refreshFooter = arg0;
	}

	public void setOnRefreshFooterListener(FrameManager.YYScrollViewOnRefreshBListener arg0) {
		this.onRefreshFooterListener = arg0;
	}

	public void setHeaderData(JSONObject arg0) {
		this.headerData = arg0;
	}

	public void setRefreshHeader(boolean arg0) {
		this.refreshHeader = arg0;
	}

	public void setOnRefreshHeaderListener(FrameManager.YYScrollViewOnRefreshTListener arg0) {
		this.onRefreshHeaderListener = arg0;
	}

	public void setBackgroundColor(int arg0) {
		this.backgroundColor = arg0;
	}
}
