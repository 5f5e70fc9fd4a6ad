package com.galnovex.uap.emm.core.appcenter.database.xAppTables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An app installed from the app center: its id, download url and installed version.
 */
@Table(name = "emm_app_info")
public class EmmAppInfo {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "appid")
	private String appid;
	@Column(name = "downloadurl")
	private String downloadurl;
	@Column(name = "installedVersion")
	private String installedVersion;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getInstalledVersion() {
		return installedVersion;
	}

	public void setInstalledVersion(String installedVersion) {
		this.installedVersion = installedVersion;
	}
}
