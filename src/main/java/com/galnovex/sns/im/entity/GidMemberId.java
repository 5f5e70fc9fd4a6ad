package com.galnovex.sns.im.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A member's application to join a group: group id and member id.
 */
public class GidMemberId implements Serializable {

    private String gid;
    private String memberId;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /** As JSON, the form the pending-state query sends. */
    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        o.put("gid", gid);
        o.put("memberId", memberId);
        return o.toJSONString();
    }
}
