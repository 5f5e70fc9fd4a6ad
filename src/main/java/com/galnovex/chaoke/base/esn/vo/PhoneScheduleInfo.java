package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class PhoneScheduleInfo implements Serializable {

    private String update_time;
    private ArrayList<NewScheduleData> list;
    private int page;

    public String getUpdate_time() {
        return update_time;
    }

    public ArrayList<NewScheduleData> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }
}
