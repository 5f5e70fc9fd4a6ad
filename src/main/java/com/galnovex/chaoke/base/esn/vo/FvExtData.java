package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FvExtData implements Serializable {

    private long timeLong;
    private String type;

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimeLong() {
        return timeLong;
    }
}
