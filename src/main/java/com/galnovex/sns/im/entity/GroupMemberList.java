package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class GroupMemberList implements Serializable {
    private String admins;
    private String allMemberList;
    private String delList;
    private String members;

    public String getAdmins() {
        return admins;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public String getAllMemberList() {
        return allMemberList;
    }

    public void setAllMemberList(String allMemberList) {
        this.allMemberList = allMemberList;
    }

    public String getDelList() {
        return delList;
    }

    public void setDelList(String delList) {
        this.delList = delList;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

}
