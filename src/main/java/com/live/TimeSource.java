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

    /** Bytes this app has sent so far. */
    public static long now() {
        return getUidTxBytes(getMyUid());
    }

    /** An unsupported count (-1) reads as 0. */
    public static long normalize(long bytes) {
        return bytes < 0 ? 0 : bytes;
    }
}
