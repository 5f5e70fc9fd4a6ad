package com.selrivo.youpu.app.diworkchecking.bean;

import java.io.Serializable;

/**
 * One sign record: signTime in milliseconds, status 0 未考勤 / 1 准点 / 2 迟到, attendanceType 2 外勤.
 */
public class SignListBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private long signTime;
    private int status;
    private long accountId;
    private String userName;
    private String attendanceId;
    private int attendanceType;
    private String address;
    private int isShowPrompt;
    private String promptContent;

    public long getSignTime()
    {
        return signTime;
    }

    public void setSignTime(long signTime)
    {
        this.signTime = signTime;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getAttendanceId()
    {
        return attendanceId;
    }

    public void setAttendanceId(String attendanceId)
    {
        this.attendanceId = attendanceId;
    }

    public int getAttendanceType()
    {
        return attendanceType;
    }

    public void setAttendanceType(int attendanceType)
    {
        this.attendanceType = attendanceType;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getIsShowPrompt()
    {
        return isShowPrompt;
    }

    public void setIsShowPrompt(int isShowPrompt)
    {
        this.isShowPrompt = isShowPrompt;
    }

    public String getPromptContent()
    {
        return promptContent;
    }

    public void setPromptContent(String promptContent)
    {
        this.promptContent = promptContent;
    }
}
