package com.draveto.summer.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app still lacks some of the given permissions.
 */
public class SummerPermissionsChecker {
	private final Context context;

	public SummerPermissionsChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
