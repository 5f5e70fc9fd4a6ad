package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkCoupon implements Serializable {

    private String type;
    private String endTime;
    private String unit;
    private String totalTime;
    private String usedTime;
    private int status;

    public String getType() {
        return type;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUnit() {
        return unit;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getUsedTime() {
        return usedTime;
    }

    public int getStatus() {
        return status;
    }
}
