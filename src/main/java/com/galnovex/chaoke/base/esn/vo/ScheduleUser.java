package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ScheduleUser implements Serializable {

    private int member_id;
    private String name;
    private String avatar;
    private String has_read;
    private String refused;
    private String mobile;

    public int getMember_id() {
        return member_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHas_read() {
        return has_read;
    }

    public String getRefused() {
        return refused;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }
}
