package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Labels implements Serializable {

    private String tag_list;
    private String max_id;

    public String getTag_list() {
        return tag_list;
    }

    public String getMax_id() {
        return max_id;
    }
}
