package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BookCarReply implements Serializable {

    private String content;
    private String addTime;

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
