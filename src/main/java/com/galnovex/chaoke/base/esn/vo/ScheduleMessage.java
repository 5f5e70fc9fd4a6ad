package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ScheduleMessage implements Serializable {

    private int sid;
    private boolean selected;
    private String title;
    private String show_time;
    private String starttime;
    private String endtime;

    public int getSid() {
        return sid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public String getShow_time() {
        return show_time;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}
