package com.galnovex.sns.im.entity.message;

import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;

/**
 * A group message rebuilt from the message history, with who revoked it.
 */
public class YYMUCMessagePacket extends MUCMessagePacket {

    private String revokeUserId;

    public YYMUCMessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts, long dateline) {
        // MUCMessagePacket hands its first two arguments on to AbstractMessagePacket(id, from, ...) in that order
        super(id, from, to, contentType, content, receipts, dateline);
    }

    public String getRevokeUserId() {
        return revokeUserId;
    }

    public void setRevokeUserId(String revokeUserId) {
        this.revokeUserId = revokeUserId;
    }
}
