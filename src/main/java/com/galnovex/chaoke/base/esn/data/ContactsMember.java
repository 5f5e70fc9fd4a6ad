package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ContactsMember implements Serializable {

    private String name;
    private String avatar;
    private String userName;
    private String orgName;
    private String deptName;
    private int qzID;
    private String instanceId;
    private String workPhone;
    private String deptId;
    private String memberId;
    private String mobile;
    private String primaryKey;
    private String enable;
    private String startId;
    private boolean admin;
    private String email;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getQzID() {
        return qzID;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getEnable() {
        return enable;
    }

    public String getStartId() {
        return startId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
