package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class PhoneScheduleInfo implements Serializable {

    private long update_time;
    private ArrayList<NewScheduleData> list;
    private String page;

    public long getUpdate_time() {
        return update_time;
    }

    public ArrayList<NewScheduleData> getList() {
        return list;
    }

    public String getPage() {
        return page;
    }
}
