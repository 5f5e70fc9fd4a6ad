package com.galnovex.uap.emm.core.appcenter.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-center helpers: the installed version and the key under which the app's unpacked light-app
 * location is kept (one per package and version, so an upgrade unpacks again).
 */
public class CommonUtils {

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String silentUpgradeKey(Context context) {
		return context.getPackageName() + "_" + getVersionName(context) + "_silent_upgrade";
	}
}
