package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BaseFeedStatus implements Serializable {

    private int id;
    private int delete;
    private int type;

    public int getId() {
        return id;
    }

    public int getDelete() {
        return delete;
    }

    public int getType() {
        return type;
    }
}
