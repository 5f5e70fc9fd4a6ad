package com.galnovex.uap.um.service;

public class SettingInfo {
	private String host;

	private String port;

	private boolean isHttps;

	private String user;

	private String passwd;

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public boolean isHttps() {
		return false;
	}

	public void setHost(String arg0) {
		this.host = arg0;
	}

	public void setPort(String arg0) {
		this.port = arg0;
	}

	public void setIsHttps(boolean arg0) {
		this.isHttps = arg0;
	}

	public void setUser(String arg0) {
		this.user = arg0;
	}

	public void setPasswd(String arg0) {
		this.passwd = arg0;
	}
}
