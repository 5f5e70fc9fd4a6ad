package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupMembers implements Serializable {
    private List<Member> list;

    public List<Member> getList() {
        return list;
    }

    public void setList(List<Member> list) {
        this.list = list;
    }

    public static class Member implements java.io.Serializable {
        private String affiliation;
        private long assignAdminTime;
        private String id;
        private long messageversionwhenjoin;
        private String name;
        private String photo;
        private com.galnovex.sns.im.entity.YYUser user;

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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getMessageversionwhenjoin() {
            return messageversionwhenjoin;
        }

        public void setMessageversionwhenjoin(long messageversionwhenjoin) {
            this.messageversionwhenjoin = messageversionwhenjoin;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public com.galnovex.sns.im.entity.YYUser getUser() {
            return user;
        }

        public void setUser(com.galnovex.sns.im.entity.YYUser user) {
            this.user = user;
        }

    }

}
