package com.draveto.summer.permissions;

public class SummerPermissionsChecker {
	public boolean lacksPermissions(String[] arg0) {
		return false;
	}
}
