package com.draveto.summer.util;

import android.os.Build;

/**
 * Which vendor system the device runs: "sys_miui", "sys_emui", "sys_flyme" or "sys_other".
 */
public class SystemUtils {

	public static String getSystem() {
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		if (maker.contains("xiaomi")) {
			return "sys_miui";
		}
		if (maker.contains("huawei") || maker.contains("honor")) {
			return "sys_emui";
		}
		if (maker.contains("meizu")) {
			return "sys_flyme";
		}
		return "sys_other";
	}
}
