package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 签到结果 (read by Gson): state 1 success, 2 repeated, 0 refused with a message.
 */
public class SignResult implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Data data;

    public Data getData()
    {
        return data;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public static class Data extends Reply
    {
        private static final long serialVersionUID = 1L;
        private int attendanceId;

        public int getAttendanceId()
        {
            return attendanceId;
        }

        public void setAttendanceId(int attendanceId)
        {
            this.attendanceId = attendanceId;
        }
    }

    /**
     * The reply without its attendanceId, which this package reads as an int and diworkchecking
     * as a String.
     */
    public static class Reply implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String message;
        private int score;
        private String signTime;
        private int state;

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        public int getScore()
        {
            return score;
        }

        public void setScore(int score)
        {
            this.score = score;
        }

        public String getSignTime()
        {
            return signTime;
        }

        public void setSignTime(String signTime)
        {
            this.signTime = signTime;
        }

        public int getState()
        {
            return state;
        }

        public void setState(int state)
        {
            this.state = state;
        }
    }
}
