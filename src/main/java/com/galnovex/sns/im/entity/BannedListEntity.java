package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class BannedListEntity implements Serializable {
    private String chatGroupId;
    private String memberId;

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

}
