package com.draveto.summer.core;

import org.json.JSONObject;

public class IUAPServiceCallback {
	public Object execute(JSONObject arg0) {
		return null;
	}

	public void error(String arg0, String arg1) {
	}
}
