package com.draveto.summer.control.molibar.model;

import org.json.JSONObject;

public class Sheet {
	private String type;

	private String startPage;

	private String appid;

	private String frameId;

	private JSONObject params;

	public void setType(String arg0) {
		this.type = arg0;
	}

	public void setStartPage(String arg0) {
		this.startPage = arg0;
	}

	public void setAppid(String arg0) {
		this.appid = arg0;
	}

	public void setFrameId(String arg0) {
		this.frameId = arg0;
	}

	public void setParams(JSONObject arg0) {
		this.params = arg0;
	}

	public String getFrameId() {
		return frameId;
	}

	public String getType() {
		return type;
	}

	public boolean getStartPage() {
		return false;
	}
}
