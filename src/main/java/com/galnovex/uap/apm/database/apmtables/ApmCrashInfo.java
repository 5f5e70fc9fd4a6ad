package com.galnovex.uap.apm.database.apmtables;

public class ApmCrashInfo {
	private long crashTime;

	public void setCrashTime(long arg0) {
		this.crashTime = arg0;
	}
}
