package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤详情 of one day: date, gap, status and its profiles (read by Gson).
 */
public class CheckinDetaiBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String date;
    private String gap;
    private String status;
    private List<Profile> profiles;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getGap()
    {
        return gap;
    }

    public void setGap(String gap)
    {
        this.gap = gap;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public List<Profile> getProfiles()
    {
        return profiles;
    }

    public void setProfiles(List<Profile> profiles)
    {
        this.profiles = profiles;
    }

    public static class Profile implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String passind;
        private String gap;
        private String reason;
        private String step;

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
