package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class RedPacketMember implements Serializable {

    private String name;
    private String avatar;
    private int memberId;
    private String content;
    private long create_time;
    private float amount;
    private int isLuck;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public float getAmount() {
        return amount;
    }

    public int getIsLuck() {
        return isLuck;
    }
}
