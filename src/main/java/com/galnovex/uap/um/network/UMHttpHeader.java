package com.galnovex.uap.um.network;

import java.util.Map;

/**
 * The headers of a request of UMServerProxy.
 */
public class UMHttpHeader {
	private Map<String, String> params;

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
