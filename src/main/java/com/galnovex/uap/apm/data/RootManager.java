package com.galnovex.uap.apm.data;

public class RootManager {
	public static boolean isRooted() {
		return false;
	}
}
