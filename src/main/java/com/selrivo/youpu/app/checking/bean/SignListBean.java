/*
 * Holds one entry of an attendance list: the sign time in milliseconds, a status code, the
 * person's account id, avatar id and name, an attendance id and type, an address, and a flag plus
 * text for a result prompt. Every field is a plain value with a getter and setter; nothing is
 * derived, checked or converted here.
 */
package com.selrivo.youpu.app.checking.bean;

public class SignListBean {
    //考勤时间 毫秒
    private long signTime;
    //状态0 未考勤,1 准点,2 迟到
    private int status;
    //根据accountId查询用户工号
    private long accountId;
    //根据accountId查询用户头像
    private long szId;
    //根据accountId查询用户姓名
    private String userName;

    /**
     * Kept separately from accountId, so one person can have several entries with different
     * attendance ids.
     */
    private long attendanceId;

    /**
     * Stored as a bare int; this class defines no constants for its values.
     */
    private int attendanceType;
    private String address;

    /**
     * 是否显示 考勤结果提示
     */
    private int isShowPrompt;
    /**
     * 考勤结果提示文字
     */
    private String promptContent;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getSzId() {
        return szId;
    }

    public void setSzId(long szId) {
        this.szId = szId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public long getAttendanceId() {
        return attendanceId;
    }

    public void setAttendanceId(long attendanceId) {
        this.attendanceId = attendanceId;
    }

    /**
     * Returns the raw int rather than a boolean, so callers decide which values mean the prompt
     * should be shown.
     */
    public int getIsShowPrompt() {
        return isShowPrompt;
    }

    public String getPromptContent() {
        return promptContent;
    }

    public void setPromptContent(String promptContent) {
        this.promptContent = promptContent;
    }

    public void setIsShowPrompt(int isShowPrompt) {
        this.isShowPrompt = isShowPrompt;
    }

    /**
     * Builds a debug string covering all ten fields; null strings such as userName or
     * promptContent appear as the text null.
     */
    @Override
    public String toString() {
        return "SignListBean{" +
                "accountId=" + accountId +
                ", szId=" + szId +
                ", userName=" + userName +
                ", address='" + address + '\'' +
                ", status=" + status +
                ", signTime='" + signTime + '\'' +
                ", attendanceType='" + attendanceType + '\'' +
                ", attendanceId=" + attendanceId + '\'' +
                ", isShowPrompt=" + isShowPrompt + '\'' +
                ", promptContent=" + promptContent +
                '}';
    }


}
