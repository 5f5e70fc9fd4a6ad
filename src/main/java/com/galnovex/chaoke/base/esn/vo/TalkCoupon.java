package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkCoupon implements Serializable {

    private int type;
    private long endTime;
    private String unit;
    private long totalTime;
    private long usedTime;
    private int status;

    public int getType() {
        return type;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getUnit() {
        return unit;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public int getStatus() {
        return status;
    }
}
