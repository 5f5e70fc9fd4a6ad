package com.galnovex.uap.apm.data;

import java.io.File;

/**
 * Whether the device is rooted: an su binary in one of the usual places.
 */
public class RootManager {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su" };

	public static boolean isRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
