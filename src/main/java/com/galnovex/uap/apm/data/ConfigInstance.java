package com.galnovex.uap.apm.data;

/**
 * APM values shared by the process: the launch time that endApp looks the launch row up by.
 */
public class ConfigInstance {
	private static final ConfigInstance INSTANCE = new ConfigInstance();

	public long startAppTime;

	public static ConfigInstance getInstance() {
		return INSTANCE;
	}
}
