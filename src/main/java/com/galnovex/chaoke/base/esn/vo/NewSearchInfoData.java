package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class NewSearchInfoData implements Serializable {

    private String has_more;
    private String list;
    private int total_count;

    public String getHas_more() {
        return has_more;
    }

    public String getList() {
        return list;
    }

    public int getTotal_count() {
        return total_count;
    }
}
