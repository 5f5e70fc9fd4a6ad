package com.galnovex.sns.im.entity.todo;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class TodoGroupEntity implements Serializable {
    private String groupId;
    private String memberId;
    private String qzId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getQzId() {
        return qzId;
    }

    public void setQzId(String qzId) {
        this.qzId = qzId;
    }

}
