package com.galnovex.uap.um.binder;

/**
 * Which field of the data context a binder reads and writes.
 */
public class BindInfo {
	private String bindField;
	private final String originField;

	public BindInfo(String bindField) {
		this.bindField = bindField;
		this.originField = bindField == null ? "" : bindField;
	}

	/** The bind field as the page gave it. */
	public String getOriginField() {
		return originField;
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
