package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TagMemeber implements Serializable {

    private String name;
    private String avatar;
    private String mermberId;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMermberId() {
        return mermberId;
    }
}
