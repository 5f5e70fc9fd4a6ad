package com.ralnebex.redpacketui;

/**
 * The app server's signature of the current user for the red packet server (REDPACKETCLOUD_GENSIGN).
 */
public class Token {
    private String partner;
    private String appUserId;
    private String timeStamp;
    private String sign;

    public String getPartner() {
        return partner;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
