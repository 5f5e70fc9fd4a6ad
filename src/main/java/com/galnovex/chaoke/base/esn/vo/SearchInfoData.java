package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SearchInfoData implements Serializable {

    private ArrayList<SearchInfo> list;
    private String total_count;

    public ArrayList<SearchInfo> getList() {
        return list;
    }

    public String getTotal_count() {
        return total_count;
    }
}
