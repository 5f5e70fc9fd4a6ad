package com.live;

import android.net.TrafficStats;
import android.os.Process;

public class TimeSource {
    /**
     * Returns TrafficStats.UNSUPPORTED (-1) when per-UID counts are unavailable.
     */
    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    public static int getMyUid() {
        return Process.myUid();
    }

}
