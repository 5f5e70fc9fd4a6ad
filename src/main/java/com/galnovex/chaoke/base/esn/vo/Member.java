package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Member implements Serializable {

    private String user;
    private int id;
    private String photo;
    private String name;
    private String affiliation;
    private String messageversionwhenjoin;
    private long assignAdminTime;
    private boolean outSide;
    private String email;
    private String member_id;
    private String has_read;
    private String avatar;
    private String refused;
    private String mobile;
    private String content_read;

    public String getUser() {
        return user;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public String getMessageversionwhenjoin() {
        return messageversionwhenjoin;
    }

    public long getAssignAdminTime() {
        return assignAdminTime;
    }

    public boolean isOutSide() {
        return outSide;
    }

    public String getEmail() {
        return email;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setHas_read(String has_read) {
        this.has_read = has_read;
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

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getContent_read() {
        return content_read;
    }

    public void setRefused(String refused) {
        this.refused = refused;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
