package com.galnovex.uap.apm.data;

public class ApmCrashHandler {
	public static String getInstance() {
		return null;
	}
}
