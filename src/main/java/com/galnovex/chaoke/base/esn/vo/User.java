package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class User implements Serializable {

    private String name;
    private String avatar;
    private Integer memberId;
    private String mobile;
    private String jobNumber;
    private String phone;
    private String uId;
    private String followStatus;
    private String deptName;
    private String sex;
    private String duty;
    private String email;
    private String desc;
    private String is_admin;
    private String deptId;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getuId() {
        return uId;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getSex() {
        return sex;
    }

    public String getDuty() {
        return duty;
    }

    public String getEmail() {
        return email;
    }

    public String getDesc() {
        return desc;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public String getDeptId() {
        return deptId;
    }

    public static class ExtendBean implements Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
