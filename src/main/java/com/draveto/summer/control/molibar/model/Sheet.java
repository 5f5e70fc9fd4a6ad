package com.draveto.summer.control.molibar.model;

import org.json.JSONObject;

/**
 * A tab (sheet) of a summer tab-bar app, as config.json describes it.
 */
public class Sheet {
	private String type;
	private String startPage;
	private String appid;
	private String frameId;
	private JSONObject params;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartPage() {
		return startPage;
	}

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}
}
