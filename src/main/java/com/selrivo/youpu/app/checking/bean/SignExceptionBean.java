/*
 * Holds one exception day: its date, an int status, an absence id, an outing flag with its trip
 * id, and the applications filed for that day. isSelected is a separate flag that none of the
 * other fields or methods read.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;
import java.util.Vector;

public class SignExceptionBean implements Serializable {

    private static final long serialVersionUID = 1L;
    // 日期
    private String date;
    // 考勤结果 0缺勤，非0正常
    private int status;
    // id
    private String absentId;
    // 是否是外出
    private boolean isout;
    // 外出行程id
    private String actId;
    // 申请详情
    private Vector<SignExceptionProfile> profiles;
    private boolean isSelected;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAbsentId() {
        return absentId;
    }

    public void setAbsentId(String absentId) {
        this.absentId = absentId;
    }

    public boolean isIsout() {
        return isout;
    }

    public void setIsout(boolean isout) {
        this.isout = isout;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * Returns the stored Vector itself, which stays null until setProfiles is called.
     */
    public Vector<SignExceptionProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(Vector<SignExceptionProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Only 0 maps to the absent label; any other status, negatives included, shows as normal.
     */
    public String getStatusName() {
        return status == 0 ? "缺勤" : "正常";
    }

}
