/*
 * Holds one result page of ScheduleData items together with total_count and a has_more flag kept
 * as a String, and adds no logic of its own.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.util.List;

public class ScheduleDataWithCount {

    private String has_more;
    private int total_count;
    private List<ScheduleData> list;

    public ScheduleDataWithCount( String has_more, int total_count, List<ScheduleData> list) {
        this.has_more = has_more;
        this.total_count = total_count;
        this.list = list;
    }

    /**
     * Leaves list null and total_count 0 until the setters run.
     */
    public ScheduleDataWithCount() {      
    }

    public String getHas_more() {
        return has_more;
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public List<ScheduleData> getList() {
        return list;
    }

    public void setList(List<ScheduleData> list) {
        this.list = list;
    }

}
