package com.galnovex.uap.apm.data;

/**
 * The end of a network request for APM: its url, answer code, message and size in bytes.
 */
public class NetInfo {
	private String url;
	private String code;
	private String msg;
	private long size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
