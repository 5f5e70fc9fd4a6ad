package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

/**
 * One recently contacted member (the contacts tab's "recent" list). Filled by Gson from the
 * fields, like the other beans here.
 */
public class RecentContactsRespBean {

    @SerializedName("member_id")
    private int memberId;
    @SerializedName("user_name")
    private String userName;
    private String avatar;
    @SerializedName("is_friend")
    private boolean isFriend;
    @SerializedName("dept_name")
    private String deptName;
    @SerializedName("company_name")
    private String companyName;
    private String phone;

    public int getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isIsFriend() {
        return isFriend;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhone() {
        return phone;
    }
}
