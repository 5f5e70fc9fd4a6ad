package com.galnovex.uap.apm.database.apmtables;

public class ApmActionInfo {
	private String actionid;

	private long action_date;

	private String action_parameters;

	public void setActionid(String arg0) {
		this.actionid = arg0;
	}

	public void setAction_date(long arg0) {
		this.action_date = arg0;
	}

	public void setAction_parameters(String arg0) {
		this.action_parameters = arg0;
	}
}
