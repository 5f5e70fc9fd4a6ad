package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemailAddition implements Serializable {

    private long time;
    private String content;

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
