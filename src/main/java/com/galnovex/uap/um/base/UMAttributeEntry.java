package com.galnovex.uap.um.base;

public class UMAttributeEntry {
	public String getKey() {
		return null;
	}

	public String getValue() {
		return null;
	}
}
