package com.draveto.summer.yuc;

import android.app.Activity;
import org.json.JSONObject;

/**
 * A message to a YUC component: which component, which action (open/close/doTask), its parameters, the calling activity and the callback.
 */
public class YUCMessage {
	private String componentName;
	private String componentId;
	private String action;
	private JSONObject params;
	private Activity context;
	private YUCMessageCallBack callBack;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public YUCMessageCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(YUCMessageCallBack callBack) {
		this.callBack = callBack;
	}
}
