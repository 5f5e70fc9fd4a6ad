package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class RedPacketMember implements Serializable {

    private String name;
    private String avatar;
    private String memberId;
    private String content;
    private long create_time;
    private String amount;
    private int isLuck;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }

    public int getIsLuck() {
        return isLuck;
    }
}
