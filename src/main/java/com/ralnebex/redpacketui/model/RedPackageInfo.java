package com.ralnebex.redpacketui.model;

/**
 * The red packet that an ad code stands for (RED_PACKET_CLOUD_GETREDPACKETINFOBYADCODE).
 */
public class RedPackageInfo {
    private String redpacketId;
    private String sendId;

    public String getRedpacketId() {
        return redpacketId;
    }

    public String getSendId() {
        return sendId;
    }
}
