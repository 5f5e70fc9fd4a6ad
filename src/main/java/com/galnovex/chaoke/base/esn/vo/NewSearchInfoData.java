package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class NewSearchInfoData implements Serializable {

    private int has_more;
    private List<SearchInfo> list;
    private String total_count;

    public int getHas_more() {
        return has_more;
    }

    public List<SearchInfo> getList() {
        return list;
    }

    public String getTotal_count() {
        return total_count;
    }
}
