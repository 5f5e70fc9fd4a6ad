/*
 * Describes one attendance rule: a name, morning and afternoon work time bounds as strings, lists
 * of work addresses and Wi-Fi entries, a week-day value, late and leave flex times, an execution
 * time and a total of work minutes. All values are plain fields with getters and setters; the
 * class does not validate or derive any of them.
 */
package com.selrivo.youpu.vo;

import java.util.List;

public class SignRule {
    private int id;
    private String workName;
    /**
     * The four time bounds are strings and nothing here parses them, so an order such as begin
     * before end is not checked.
     */
    private String amWorkTimeBegin;
    private String amWorkTimeEnd;
    private String pmWorkTimeBegin;
    private String pmWorkTimeEnd;
    private List<SignWorkAddress> workAddress;
    private List<SignWorkWifi> workWifis;
    private int weekDay;
    private int lateFlextime;
    private int leaveFlextime;
    private long executionTime;
    /**
     * Stored as given, not computed from the four time bounds, so nothing here keeps it in step
     * with them.
     */
    private int totalWorkMin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getAmWorkTimeBegin() {
        return amWorkTimeBegin;
    }

    public void setAmWorkTimeBegin(String amWorkTimeBegin) {
        this.amWorkTimeBegin = amWorkTimeBegin;
    }

    public String getAmWorkTimeEnd() {
        return amWorkTimeEnd;
    }

    public void setAmWorkTimeEnd(String amWorkTimeEnd) {
        this.amWorkTimeEnd = amWorkTimeEnd;
    }

    public String getPmWorkTimeBegin() {
        return pmWorkTimeBegin;
    }

    public void setPmWorkTimeBegin(String pmWorkTimeBegin) {
        this.pmWorkTimeBegin = pmWorkTimeBegin;
    }

    public String getPmWorkTimeEnd() {
        return pmWorkTimeEnd;
    }

    public void setPmWorkTimeEnd(String pmWorkTimeEnd) {
        this.pmWorkTimeEnd = pmWorkTimeEnd;
    }

    /**
     * Returns the stored list itself; changes made through it change this rule, and a null list
     * stays null.
     */
    public List<SignWorkAddress> getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(List<SignWorkAddress> workAddress) {
        this.workAddress = workAddress;
    }

    public List<SignWorkWifi> getWorkWifis() {
        return workWifis;
    }

    /**
     * The parameter wifiboxs is stored into workWifis.
     */
    public void setWorkWifis(List<SignWorkWifi> wifiboxs) {
        this.workWifis = wifiboxs;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getLateFlextime() {
        return lateFlextime;
    }

    public void setLateFlextime(int lateFlextime) {
        this.lateFlextime = lateFlextime;
    }

    public int getLeaveFlextime() {
        return leaveFlextime;
    }

    public void setLeaveFlextime(int leaveFlextime) {
        this.leaveFlextime = leaveFlextime;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public int getTotalWorkMin() {
        return totalWorkMin;
    }

    public void setTotalWorkMin(int totalWorkMin) {
        this.totalWorkMin = totalWorkMin;
    }
}
