package com.galnovex.uap.apm.database.apmtables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One crash: the exception and its stack, time, versions, root state and network.
 */
@Table(name = "apm_crash_info")
public class ApmCrashInfo {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "exception")
	private String exception;
	@Column(name = "stack")
	private String stack;
	@Column(name = "crashTime")
	private long crashTime;
	@Column(name = "app_version")
	private String app_version;
	@Column(name = "system_version")
	private String system_version;
	@Column(name = "isRoot")
	private String isRoot;
	@Column(name = "network_status")
	private String network_status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public long getCrashTime() {
		return crashTime;
	}

	public void setCrashTime(long crashTime) {
		this.crashTime = crashTime;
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

	public String getIsRoot() {
		return isRoot;
	}

	public void setIsRoot(String isRoot) {
		this.isRoot = isRoot;
	}

	public String getNetwork_status() {
		return network_status;
	}

	public void setNetwork_status(String network_status) {
		this.network_status = network_status;
	}
}
