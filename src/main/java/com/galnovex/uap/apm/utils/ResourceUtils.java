package com.galnovex.uap.apm.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

/**
 * The APM settings (kept by {@link ColectApmInfo} in the "APM_SETTING" cache) and the app's
 * network traffic.
 */
public class ResourceUtils {
	public static final String SETTING_CACHE = "APM_SETTING";
	public static final String KEY_COLECT = "isColect";
	public static final String KEY_COLECT_LOCATION = "isColectLocation";

	/** Whether APM data is collected: on unless the settings turn it off. */
	public static boolean isColect(Context context) {
		return "true".equals(new CacheDataBase(context, SETTING_CACHE).read(KEY_COLECT, "true"));
	}

	/** Whether the location is collected: off unless the settings turn it on. */
	public static boolean isClectLocat(Context context) {
		return "true".equals(new CacheDataBase(context, SETTING_CACHE).read(KEY_COLECT_LOCATION, "false"));
	}

	/** Bytes this app has received and sent, 0 when the system does not count them. */
	public static long getTotalNetPackets(Context context) {
		int uid = Process.myUid();
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		return rx + tx;
	}
}
