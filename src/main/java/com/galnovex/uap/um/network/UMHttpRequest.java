package com.galnovex.uap.um.network;

import java.util.Map;

/**
 * A request of UMServerProxy: url, method (GET/POST), form parameters or raw post data.
 */
public class UMHttpRequest {
	private String url;
	private String methodString;
	private Map<String, String> params;
	private String postdata;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethodString() {
		return methodString;
	}

	public void setMethodString(String methodString) {
		this.methodString = methodString;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getPostdata() {
		return postdata;
	}

	public void setPostdata(String postdata) {
		this.postdata = postdata;
	}
}
