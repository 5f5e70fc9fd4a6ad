package com.galnovex.uap.apm.data;

public class ConfigInstance {
	public static String getInstance() {
		return null;
	}
}
