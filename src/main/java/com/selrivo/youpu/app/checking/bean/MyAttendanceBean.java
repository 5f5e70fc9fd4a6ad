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

    public static class SignData implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private int dataType;
        private String ID;
        private String time;
        private String type;
        private String address;
        private String passind;
        private String gap;
        private String reason;
        private String cause;
        private String step;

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

        public String getPassind()
        {
            return passind;
        }

        public void setPassind(String passind)
        {
            this.passind = passind;
        }

        public String getGap()
        {
            return gap;
        }

        public void setGap(String gap)
        {
            this.gap = gap;
        }

        public String getReason()
        {
            return reason;
        }

        public void setReason(String reason)
        {
            this.reason = reason;
        }

        public String getCause()
        {
            return cause;
        }

        public void setCause(String cause)
        {
            this.cause = cause;
        }

        public String getStep()
        {
            return step;
        }

        public void setStep(String step)
        {
            this.step = step;
        }
    }
}
