package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYRedPacketEntity implements Serializable {
    /** A red packet sent through the cloud space (its from_type). */
    public static final int FROM_TYPE_YJS = 1;
    /** A red packet sent through the red packet SDK (its from_type). */
    public static final int FROM_TYPE_YZH = 2;

    private String fid;
    private int from_type;
    private String ftype;
    private String id;
    private String member_id;
    private String packetType;
    private String message;
    private String qz_id;
    private int type;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPacketType() {
        return packetType;
    }

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getQz_id() {
        return qz_id;
    }

    public void setQz_id(String qz_id) {
        this.qz_id = qz_id;
    }

    public void setType(int type) {
        this.type = type;
    }

}
