package com.galnovex.uap.apm.database.apmtables;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One user action that the app reports: its id, time and parameters.
 */
@Table(name = "apm_action_info")
public class ApmActionInfo {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "actionid")
	private String actionid;
	@Column(name = "action_date")
	private long action_date;
	@Column(name = "action_parameters")
	private String action_parameters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getActionid() {
		return actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public long getAction_date() {
		return action_date;
	}

	public void setAction_date(long action_date) {
		this.action_date = action_date;
	}

	public String getAction_parameters() {
		return action_parameters;
	}

	public void setAction_parameters(String action_parameters) {
		this.action_parameters = action_parameters;
	}
}
