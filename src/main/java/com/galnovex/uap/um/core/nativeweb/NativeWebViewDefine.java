package com.galnovex.uap.um.core.nativeweb;

import org.json.JSONObject;

public class NativeWebViewDefine {
	public static NativeWebViewDefine parseViewDefine(JSONObject arg0) {
		return null;
	}

	public String getId() {
		return null;
	}

	public String getController() {
		return null;
	}

	public String getDsl() {
		return null;
	}
}
