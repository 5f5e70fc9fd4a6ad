package com.galnovex.sns.im.entity.message;

import java.io.Serializable;

/**
 * The extension of a message's content: the message it replies to.
 */
public class YYMessageExtend implements Serializable {

    private YYReplyMessage replyMessage;

    public YYReplyMessage getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(YYReplyMessage replyMessage) {
        this.replyMessage = replyMessage;
    }
}
