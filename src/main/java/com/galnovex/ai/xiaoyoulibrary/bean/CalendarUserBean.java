package com.galnovex.ai.xiaoyoulibrary.bean;

import java.io.Serializable;

/**
 * A person offered for a schedule card (one of CalendarSelectBean's infos).
 */
public class CalendarUserBean implements Serializable {
    private String memberid;
    private String name;
    private String avatarUrl;
    private String company;
    private String department;
    private String email;
    private String phone;
    private boolean checked;

    public String getMemberid() { return memberid; }
    public void setMemberid(String memberid) { this.memberid = memberid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
