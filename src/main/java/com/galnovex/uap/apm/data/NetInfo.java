package com.galnovex.uap.apm.data;

public class NetInfo {
	public String getUrl() {
		return null;
	}

	public String getCode() {
		return null;
	}

	public String getMsg() {
		return null;
	}

	public String getSize() {
		return null;
	}
}
