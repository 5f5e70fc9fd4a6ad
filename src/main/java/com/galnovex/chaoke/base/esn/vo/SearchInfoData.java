package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SearchInfoData implements Serializable {

    private String list;
    private int total_count;

    public String getList() {
        return list;
    }

    public int getTotal_count() {
        return total_count;
    }
}
