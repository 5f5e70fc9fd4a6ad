package com.galnovex.uap.apm.database.apmtables;

public class ApmNetInfo {
	private String url;

	private long request_date;

	private long response_date;

	public void setUrl(String arg0) {
		this.url = arg0;
	}

	public void setRequest_date(long arg0) {
		this.request_date = arg0;
	}

	public String getUrl() {
		return url;
	}

	public String getNetwork_operator() {
		return null;
	}

	public String getNetwork_status() {
		return null;
	}

	public long getRequest_date() {
		return request_date;
	}

	public String getApp_version() {
		return null;
	}

	public void setResponse_date(long arg0) {
		this.response_date = arg0;
	}
}
