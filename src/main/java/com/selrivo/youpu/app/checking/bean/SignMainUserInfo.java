package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 签到用户信息 (read by Gson from the USER_INFO reply).
 */
public class SignMainUserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String userName;
    private int totalScore;
    private int rank;
    private int signDays;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public int getTotalScore()
    {
        return totalScore;
    }

    public void setTotalScore(int totalScore)
    {
        this.totalScore = totalScore;
    }

    public int getRank()
    {
        return rank;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public int getSignDays()
    {
        return signDays;
    }

    public void setSignDays(int signDays)
    {
        this.signDays = signDays;
    }
}
