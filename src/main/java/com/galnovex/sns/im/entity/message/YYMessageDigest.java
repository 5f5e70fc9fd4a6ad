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

}
