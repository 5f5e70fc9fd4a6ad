package com.galnovex.uap.um.royalblue.order;

public class CRTClassInfo {
	private String cls;

	private String binder;

	public String getCls() {
		return cls;
	}

	public void setCls(String arg0) {
		this.cls = arg0;
	}

	public void setBinder(String arg0) {
		this.binder = arg0;
	}
}
