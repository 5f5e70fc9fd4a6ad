package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ScheduleMessageData implements Serializable {

    private String is_have;
    private String list;

    public String getIs_have() {
        return is_have;
    }

    public String getList() {
        return list;
    }
}
