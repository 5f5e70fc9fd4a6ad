package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class LabelData implements Serializable {

    private String tag_id;
    private String name;
    private String count;

    public String getTag_id() {
        return tag_id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
