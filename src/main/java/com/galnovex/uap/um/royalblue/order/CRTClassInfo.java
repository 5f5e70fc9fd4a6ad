package com.galnovex.uap.um.royalblue.order;

/**
 * A control tag of the controls configuration: its control class and binder class.
 */
public class CRTClassInfo {
	private String name;
	private String cls;
	private String binder;

	public CRTClassInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public String getBinder() {
		return binder;
	}

	public void setBinder(String binder) {
		this.binder = binder;
	}
}
