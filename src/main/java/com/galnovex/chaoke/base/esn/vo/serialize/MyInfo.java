package com.galnovex.chaoke.base.esn.vo.serialize;

import com.google.gson.JsonObject;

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
    private String speechCount;
    private String collectCount;
    private String scheduleCount;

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

    public String getSpeechCount() {
        return speechCount;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public String getScheduleCount() {
        return scheduleCount;
    }

    /** The user as JSON in UserData's names: the me tab hands it on to FeedActivity as "user_info". */
    @Override
    public String toString() {
        JsonObject o = new JsonObject();
        o.addProperty("member_id", memberId);
        o.addProperty("name", name);
        o.addProperty("avatar", avatar);
        return o.toString();
    }
}
