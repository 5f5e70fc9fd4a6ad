package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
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

    public ScheduleUser() {
    }

    public ScheduleUser(String avatar, int member_id, String name) {
        this.avatar = avatar;
        this.member_id = member_id;
        this.name = name;
    }

    public ScheduleUser(int member_id, String name, String has_read, String avatar, String refused, String mobile) {
        this.member_id = member_id;
        this.name = name;
        this.has_read = has_read;
        this.avatar = avatar;
        this.refused = refused;
        this.mobile = mobile;
    }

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

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ScheduleUser(ISelectUser user) {
        this(user.getAvatar(), Integer.parseInt(user.getId()), user.getName());
    }
}
