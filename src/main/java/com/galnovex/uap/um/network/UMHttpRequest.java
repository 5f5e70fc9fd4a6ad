package com.galnovex.uap.um.network;

import java.util.Map;

public class UMHttpRequest {
	public String getMethodString() {
		return null;
	}

	public String getPostdata() {
		return null;
	}

	public String getUrl() {
		return null;
	}

	public Map<String, String> getParams() {
		return null;
	}
}
