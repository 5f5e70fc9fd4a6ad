package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A member found by a keyword search of the contacts, with the department and organisation
 * he is in.
 */
public class UserListByKeywordRespBean {

    @SerializedName("member_id")
    private int memberId;
    private String name;
    private String avatar;
    @SerializedName("dept_id")
    private int deptId;
    @SerializedName("dept_name")
    private String deptName;
    @SerializedName("organization_name")
    private String organizationName;
    @SerializedName("instance_id")
    private int instanceId;
    @SerializedName("qz_id")
    private int qzId;

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public int getQzId() {
        return qzId;
    }
}
