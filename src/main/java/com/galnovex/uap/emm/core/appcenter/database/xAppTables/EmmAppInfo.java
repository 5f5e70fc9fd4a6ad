package com.galnovex.uap.emm.core.appcenter.database.xAppTables;

public class EmmAppInfo {
	private String appid;

	private String downloadurl;

	private String installedVersion;

	public String getInstalledVersion() {
		return installedVersion;
	}

	public void setAppid(String arg0) {
		this.appid = arg0;
	}

	public void setDownloadurl(String arg0) {
		this.downloadurl = arg0;
	}

	public void setInstalledVersion(String arg0) {
		this.installedVersion = arg0;
	}

	public String getAppid() {
		return appid;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
