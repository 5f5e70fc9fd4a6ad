package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的考勤 of one day: the sign-in records (dataType 1) and the fill-in requests (dataType 2).
 */
public class MyAttendanceBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String uid;
    private String today;
    private String type;
    private String timeBucket;
    private List<SignData> signList;

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getToday()
    {
        return today;
    }

    public void setToday(String today)
    {
        this.today = today;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTimeBucket()
    {
        return timeBucket;
    }

    public void setTimeBucket(String timeBucket)
    {
        this.timeBucket = timeBucket;
    }

    public List<SignData> getSignList()
    {
        return signList;
    }

    public void setSignList(List<SignData> signList)
    {
        this.signList = signList;
    }

    /**
     * A sign-in record, or a fill-in request with the passind, gap, reason and step of a
     * CheckinDetaiBean.Profile.
     */
    public static class SignData extends CheckinDetaiBean.Profile
    {
        private static final long serialVersionUID = 1L;
        private int dataType;
        private String ID;
        private String time;
        private String type;
        private String address;
        private String cause;

        public int getDataType()
        {
            return dataType;
        }

        public void setDataType(int dataType)
        {
            this.dataType = dataType;
        }

        public String getID()
        {
            return ID;
        }

        public void setID(String ID)
        {
            this.ID = ID;
        }

        public String getTime()
        {
            return time;
        }

        public void setTime(String time)
        {
            this.time = time;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getAddress()
        {
            return address;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }

        public String getCause()
        {
            return cause;
        }

        public void setCause(String cause)
        {
            this.cause = cause;
        }

    }
}
