package com.selrivo.youpu.app.diworkchecking.bean;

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

    public static class Data extends com.selrivo.youpu.app.checking.bean.SignResult.Reply
    {
        private static final long serialVersionUID = 1L;
        private String attendanceId;

        public String getAttendanceId()
        {
            return attendanceId;
        }

        public void setAttendanceId(String attendanceId)
        {
            this.attendanceId = attendanceId;
        }
    }
}
