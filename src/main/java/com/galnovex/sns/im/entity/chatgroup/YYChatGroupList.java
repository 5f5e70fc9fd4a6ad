package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupList implements Serializable {
    private List<RoomItemsBean> roomItems;
    private List<String> roomNames;
    private long ts;

    public List<RoomItemsBean> getRoomItems() {
        return roomItems;
    }

    public void setRoomItems(List<RoomItemsBean> roomItems) {
        this.roomItems = roomItems;
    }

    public List<String> getRoomNames() {
        return roomNames;
    }

    public void setRoomNames(List<String> roomNames) {
        this.roomNames = roomNames;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public static class RoomItemsBean implements java.io.Serializable {
        private com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity announcement;
        private boolean banned;
        private List<String> blackList;
        private int collected;
        private String jid;
        private int maxUsers;
        private boolean memberAtAll;
        private List<MembersBean> members;
        private String name;
        private int numberOfMembers;
        private String photo;
        private boolean safeModel;
        private boolean superLarge;
        private long ts;
        private List<String> whiteList;

        public com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity getAnnouncement() {
            return announcement;
        }

        public void setAnnouncement(com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity announcement) {
            this.announcement = announcement;
        }

        public boolean isBanned() {
            return banned;
        }

        public void setBanned(boolean banned) {
            this.banned = banned;
        }

        public List<String> getBlackList() {
            return blackList;
        }

        public void setBlackList(List<String> blackList) {
            this.blackList = blackList;
        }

        public int getCollected() {
            return collected;
        }

        public void setCollected(int collected) {
            this.collected = collected;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public int getMaxUsers() {
            return maxUsers;
        }

        public void setMaxUsers(int maxUsers) {
            this.maxUsers = maxUsers;
        }

        public boolean isMemberAtAll() {
            return memberAtAll;
        }

        public void setMemberAtAll(boolean memberAtAll) {
            this.memberAtAll = memberAtAll;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumberOfMembers() {
            return numberOfMembers;
        }

        public void setNumberOfMembers(int numberOfMembers) {
            this.numberOfMembers = numberOfMembers;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public boolean isSafeModel() {
            return safeModel;
        }

        public void setSafeModel(boolean safeModel) {
            this.safeModel = safeModel;
        }

        public boolean isSuperLarge() {
            return superLarge;
        }

        public void setSuperLarge(boolean superLarge) {
            this.superLarge = superLarge;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public List<String> getWhiteList() {
            return whiteList;
        }

        public void setWhiteList(List<String> whiteList) {
            this.whiteList = whiteList;
        }

        public static class MembersBean implements java.io.Serializable {
            private String affiliation;
            private long assignAdminTime;
            private String jid;
            private long messageVersionWhenJoin;
            private String name;

            public String getAffiliation() {
                return affiliation;
            }

            public void setAffiliation(String affiliation) {
                this.affiliation = affiliation;
            }

            public long getAssignAdminTime() {
                return assignAdminTime;
            }

            public void setAssignAdminTime(long assignAdminTime) {
                this.assignAdminTime = assignAdminTime;
            }

            public String getJid() {
                return jid;
            }

            public void setJid(String jid) {
                this.jid = jid;
            }

            public long getMessageVersionWhenJoin() {
                return messageVersionWhenJoin;
            }

            public void setMessageVersionWhenJoin(long messageVersionWhenJoin) {
                this.messageVersionWhenJoin = messageVersionWhenJoin;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

        }

    }

}
