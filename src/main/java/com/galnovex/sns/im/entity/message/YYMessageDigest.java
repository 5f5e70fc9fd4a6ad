package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageDigest implements Serializable {
    private List<MessageItem> list;
    private long personalVersion;
    private long ts;

    public List<MessageItem> getList() {
        return list;
    }

    public void setList(List<MessageItem> list) {
        this.list = list;
    }

    public long getPersonalVersion() {
        return personalVersion;
    }

    public void setPersonalVersion(long personalVersion) {
        this.personalVersion = personalVersion;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public static class MessageItem implements java.io.Serializable {
        private long contactReadedVersion;
        private String jid;
        private String lastMessage;
        private long readedVersion;
        private long sessionVersion;
        private String state;

        public long getContactReadedVersion() {
            return contactReadedVersion;
        }

        public void setContactReadedVersion(long contactReadedVersion) {
            this.contactReadedVersion = contactReadedVersion;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getLastMessage() {
            return lastMessage;
        }

        public void setLastMessage(String lastMessage) {
            this.lastMessage = lastMessage;
        }

        public long getReadedVersion() {
            return readedVersion;
        }

        public void setReadedVersion(long readedVersion) {
            this.readedVersion = readedVersion;
        }

        public long getSessionVersion() {
            return sessionVersion;
        }

        public void setSessionVersion(long sessionVersion) {
            this.sessionVersion = sessionVersion;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

    }

}
