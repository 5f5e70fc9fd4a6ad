package com.galnovex.uap.apm.database.apmtables;

public class ApmAppInfo {
	private long launch_date;

	public void setLaunch_date(long arg0) {
		this.launch_date = arg0;
	}
}
