package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DeptData implements Serializable {

    private int type;
    private boolean showMemberCount;
    private int id;
    private String subName;
    private String name;
    private int member_count;
    private String orgName;
    private String avatar;
    private boolean leader;
    private String deptType;
    private boolean hasSub;
    private String deptShortName;
    private int qzId;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isShowMemberCount() {
        return showMemberCount;
    }

    public int getId() {
        return id;
    }

    public String getSubName() {
        return subName;
    }

    public String getName() {
        return name;
    }

    public int getMember_count() {
        return member_count;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isLeader() {
        return leader;
    }

    public String getDeptType() {
        return deptType;
    }

    public boolean hasSub() {
        return hasSub;
    }

    public String getDeptShortName() {
        return deptShortName;
    }

    public int getQzId() {
        return qzId;
    }
}
