package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageHistroy implements Serializable {
    private long contactReadVersion;
    private List<MessageHistoryItem> list;

    public long getContactReadVersion() {
        return contactReadVersion;
    }

    public void setContactReadVersion(long contactReadVersion) {
        this.contactReadVersion = contactReadVersion;
    }

    public List<MessageHistoryItem> getList() {
        return list;
    }

    public void setList(List<MessageHistoryItem> list) {
        this.list = list;
    }

    public static class MessageHistoryItem implements java.io.Serializable {
        private String content;
        private int contentType;
        private String mucid;
        private String packetId;
        private String receiver;
        private String revokeUser;
        private String sender;
        private long sessionVersion;
        private long ts;
        private long version;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getMucid() {
            return mucid;
        }

        public void setMucid(String mucid) {
            this.mucid = mucid;
        }

        public String getPacketId() {
            return packetId;
        }

        public void setPacketId(String packetId) {
            this.packetId = packetId;
        }

        public String getReceiver() {
            return receiver;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public String getRevokeUser() {
            return revokeUser;
        }

        public void setRevokeUser(String revokeUser) {
            this.revokeUser = revokeUser;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public long getSessionVersion() {
            return sessionVersion;
        }

        public void setSessionVersion(long sessionVersion) {
            this.sessionVersion = sessionVersion;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

    }

}
