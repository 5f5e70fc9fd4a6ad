package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemberInfoRespBean implements Serializable {

    private int memberId;
    private String phone;
    private int deptId;
    private String deptName;
    private String userName;
    private String avatar;

    public int getMemberId() {
        return memberId;
    }

    public String getPhone() {
        return phone;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
