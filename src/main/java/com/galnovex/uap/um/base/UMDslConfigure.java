package com.galnovex.uap.um.base;

public class UMDslConfigure {
	public String getInt(String arg0, int arg1) {
		return null;
	}
}
