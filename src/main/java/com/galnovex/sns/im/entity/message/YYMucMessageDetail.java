package com.galnovex.sns.im.entity.message;

import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;

import java.util.List;
import java.io.Serializable;

/**
 * Who of the members that a group message counts (all, or those it mentions) has read it and who
 * has not, as the server answers MessageHandler.loadMucReadStateDetail.
 */
public class YYMucMessageDetail implements Serializable {

    private List<YYChatGroupMembers.Member> read;
    private List<YYChatGroupMembers.Member> unread;

    public List<YYChatGroupMembers.Member> getRead() {
        return read;
    }

    public void setRead(List<YYChatGroupMembers.Member> read) {
        this.read = read;
    }

    public List<YYChatGroupMembers.Member> getUnread() {
        return unread;
    }

    public void setUnread(List<YYChatGroupMembers.Member> unread) {
        this.unread = unread;
    }
}
