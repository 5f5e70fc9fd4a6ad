package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ItemType implements Serializable {

    private String id;
    private int class_id;
    private int column_id;
    private int moreid;

    public void setId(String id) {
        this.id = id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public void setMoreid(int moreid) {
        this.moreid = moreid;
    }
}
