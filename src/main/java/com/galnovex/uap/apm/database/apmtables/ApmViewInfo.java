package com.galnovex.uap.apm.database.apmtables;

public class ApmViewInfo {
	private String windowid;

	private long open_date;

	private String classname;

	private int hashcode;

	public void setWindowid(String arg0) {
		this.windowid = arg0;
	}

	public void setOpen_date(long arg0) {
		this.open_date = arg0;
	}

	public void setClassname(String arg0) {
		this.classname = arg0;
	}

	public void setHashcode(int arg0) {
		this.hashcode = arg0;
	}

	public String getRendered_date() {
		return null;
	}
}
