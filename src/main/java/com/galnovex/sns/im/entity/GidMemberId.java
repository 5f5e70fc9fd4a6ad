package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class GidMemberId implements Serializable {
    private String gid;
    private String memberId;

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

}
