package com.galnovex.chaoke.base.esn.vo.serialize;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MyInfo implements Serializable {

    private String memberId;
    private String avatar;
    private String name;
    private String companyInfo;
    private String duty;
    private int speechCount;
    private int collectCount;
    private int scheduleCount;

    public String getMemberId() {
        return memberId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getCompanyInfo() {
        return companyInfo;
    }

    public String getDuty() {
        return duty;
    }

    public int getSpeechCount() {
        return speechCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }
}
