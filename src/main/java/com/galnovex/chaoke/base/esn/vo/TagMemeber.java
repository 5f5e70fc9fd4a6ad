package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TagMemeber implements Serializable {

    private String name;
    private String avatar;
    private int mermberId;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMermberId() {
        return mermberId;
    }
}
