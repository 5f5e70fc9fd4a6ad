package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkBalance implements Serializable {

    private String typeName;
    private long time;
    private int type;
    private String minute;

    public String getTypeName() {
        return typeName;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getMinute() {
        return minute;
    }
}
