package com.galnovex.uap.um.binder;

/**
 * Which field of the data context a binder reads and writes.
 */
public class BindInfo {
	private String bindField;

	public BindInfo(String bindField) {
		this.bindField = bindField;
	}

	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

	@Override
	public String toString() {
		return bindField;
	}
}
