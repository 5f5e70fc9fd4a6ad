/*
 * Serializable value object for one user row, holding a date, a record flag, reason texts and
 * codes, status numbers and a selection flag. It is only getters and setters with no checks, so
 * every field stays null, 0 or false until something sets it.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

public class SignUser implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String date;
    /**
     * isRecord is a String rather than a boolean, so callers must compare text values.
     */
    private String isRecord;
    private String reason;
    private String name;
    private String passind;
    public String getPassind() {
        return passind;
    }

    public void setPassind(String passind) {
        this.passind = passind;
    }

    public String getRocalid() {
        return rocalid;
    }

    public void setRocalid(String rocalid) {
        this.rocalid = rocalid;
    }

    /**
     * rocalid is declared after its accessors; field order has no effect on the accessors.
     */
    private String rocalid;
    /**是否被选中**/
    private boolean isSelected;

    private int unCheckCount;
    private String absentID;
    
    private String actID;

    /**
     * status, isout and step default to 0, so a fresh object cannot be told apart from one
     * explicitly set to 0.
     */
    private int status;
    private int isout;
    private int step;
    private String gap;
    /** 申请原因**/
    private String cause;

    private String checkName;

    /**
     * reasonCode and resonName are stored apart from reason, and nothing in this class keeps them
     * in step.
     */
    private String reasonCode;
    private String resonName;
    private String cstate;


    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }
    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getResonName() {
        return resonName;
    }

    public void setResonName(String resonName) {
        this.resonName = resonName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public int getUnCheckCount() {
        return unCheckCount;
    }

    public void setUnCheckCount(int unCheckCount) {
        this.unCheckCount = unCheckCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The boolean getter is isSelected, so bean tools see this property as "selected".
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(String isRecord) {
        this.isRecord = isRecord;
    }

    public String getDate() {
        return date;
    }

    public String getAbsentID() {
        return absentID;
    }

    public void setAbsentID(String absentID) {
        this.absentID = absentID;
    }

    public String getActID() {
        return actID;
    }

    public void setActID(String actID) {
        this.actID = actID;
    }

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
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

    public int getIsout() {
        return isout;
    }

    public void setIsout(int isout) {
        this.isout = isout;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }


}
