package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Labels implements Serializable {

    private List<LabelData> tag_list;
    private int max_id;

    public List<LabelData> getTag_list() {
        return tag_list;
    }

    public int getMax_id() {
        return max_id;
    }
}
