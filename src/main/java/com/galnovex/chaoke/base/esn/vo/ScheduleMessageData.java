package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ScheduleMessageData implements Serializable {

    private int is_have;
    private ArrayList<ScheduleMessage> list;

    public int getIs_have() {
        return is_have;
    }

    public ArrayList<ScheduleMessage> getList() {
        return list;
    }
}
