/*
 * Holds one day's attendance record: punch time, status code, result text, reason, date string,
 * day number, month and ids. It derives display flags from the status and result strings. Status
 * "0" means absent; every other value, null included, counts as normal in isCommonCheck and
 * getCheckStatusName, and isCanDeal also needs an empty result.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

public class CheckBean implements Serializable {

    /**
     * Kept fixed so Java serialization does not compute an id from the class shape; it must be
     * changed by hand if a field change makes old serialized forms incompatible.
     */
    private static final long serialVersionUID = 1L;
    // 打卡时间
    private String checkTime;
    // 打卡状态  0 缺勤，1 正常
    private String checkStatus;
    // 考勤结果
    private String checkResult;
    //考勤本人原因
    private String checkReason;
    //考勤日期
    private String currentDate;
    //考勤日期 day
    private int date;
    private String uid;
    private String checkingId;
    //是否是上个月
    private boolean isLastMonth = false;
	private int month;
   

    
    
	public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckResult() {
       return checkResult==null?checkResult:checkResult;
    }

  

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

   
    public boolean isLastMonth() {
        return isLastMonth;
    }

    public void setLastMonth(boolean isLastMonth) {
        this.isLastMonth = isLastMonth;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Returns false only for status "0"; null or any other code yields true.
     */
    public boolean isCommonCheck() {
        return "0".equals(checkStatus)?false:true;
    }

    /**
     * True only when the result equals the pending-approval label exactly; a null result gives
     * false.
     */
    public boolean isInCheck() {
        return "待审批".equals(checkResult);
    }

    /**
     * True only for an absent day whose result is the empty string. A null result gives false, so
     * the record counts as actionable only once the result has been set to "".
     */
    public boolean isCanDeal() {
        return  "0".equals(checkStatus)&& "".equals(checkResult);
    }

    /**
     * Uses the same rule as isCommonCheck: "0" maps to the absent label and anything else, null
     * included, maps to the normal label.
     */
    public String getCheckStatusName() {
       
        return "0".equals(checkStatus)?"缺勤":"正常";
    }
   
    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    /**
     * Turns a null reason into an empty string so callers can display or compare it without a null
     * check.
     */
    public String getCheckReason() {
    	
        return checkReason==null?"":checkReason;
    }

    public void setCheckReason(String checkReason) {
        this.checkReason = checkReason;
    }

    
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    
    public String getCheckingId() {
        return checkingId;
    }

    public void setCheckingId(String checkingId) {
        this.checkingId = checkingId;
    }

    

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    /**
     * Prints only the status and the date string, so two records with the same day and status look
     * identical in logs.
     */
    @Override
    public String toString() {
        return "status:"+checkStatus+",date:"+currentDate;
    }
}
