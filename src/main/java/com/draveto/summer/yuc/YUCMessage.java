package com.draveto.summer.yuc;

import android.app.Activity;
import org.json.JSONObject;

public class YUCMessage {
	private YUCMessageCallBack callBack;

	private String componentName;

	private String action;

	private JSONObject params;

	private Activity context;

	public String getComponentName() {
		return componentName;
	}

	public String getAction() {
		return action;
	}

	public String getComponentId() {
		return null;
	}

	public YUCMessageCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(YUCMessageSimpleCallBack arg0) {
		this.callBack = arg0;
	}

	public void setComponentName(String arg0) {
		this.componentName = arg0;
	}

	public void setAction(String arg0) {
		this.action = arg0;
	}

	public void setParams(JSONObject arg0) {
		this.params = arg0;
	}

	public void setContext(Activity arg0) {
		this.context = arg0;
	}

	public void setCallBack(YUCMessageCallBack arg0) {
		this.callBack = arg0;
	}
}
