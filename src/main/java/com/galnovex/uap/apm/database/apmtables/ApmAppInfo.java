package com.galnovex.uap.apm.database.apmtables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One launch of the app: name, versions, launch and end time, traffic (KB) and place.
 */
@Table(name = "apm_app_info")
public class ApmAppInfo {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "appname")
	private String appname;
	@Column(name = "launch_date")
	private long launch_date;
	@Column(name = "terminate_date")
	private String terminate_date;
	@Column(name = "app_version")
	private String app_version;
	@Column(name = "system_version")
	private String system_version;
	@Column(name = "network_traffic")
	private String network_traffic;
	@Column(name = "latitude")
	private double latitude;
	@Column(name = "longitude")
	private double longitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public long getLaunch_date() {
		return launch_date;
	}

	public void setLaunch_date(long launch_date) {
		this.launch_date = launch_date;
	}

	public String getTerminate_date() {
		return terminate_date;
	}

	public void setTerminate_date(String terminate_date) {
		this.terminate_date = terminate_date;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getSystem_version() {
		return system_version;
	}

	public void setSystem_version(String system_version) {
		this.system_version = system_version;
	}

	public String getNetwork_traffic() {
		return network_traffic;
	}

	public void setNetwork_traffic(String network_traffic) {
		this.network_traffic = network_traffic;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
