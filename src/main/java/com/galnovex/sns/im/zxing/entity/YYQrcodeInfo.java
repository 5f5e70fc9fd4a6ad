package com.galnovex.sns.im.zxing.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

import com.galnovex.sns.im.entity.avatar.IUser;

public class YYQrcodeInfo implements IUser, Serializable {
    private String id;
    private boolean isJoined;
    private List<ItemsEntity> items;
    private boolean joined;
    private int maxUsers;
    private String photo;
    private int memberCount;
    private String name;
    private String naturalLanguageName;
    private String qrCodeCreator;
    private String qrid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNaturalLanguageName() {
        return naturalLanguageName;
    }

    public void setNaturalLanguageName(String naturalLanguageName) {
        this.naturalLanguageName = naturalLanguageName;
    }

    public String getQrCodeCreator() {
        return qrCodeCreator;
    }

    public void setQrCodeCreator(String qrCodeCreator) {
        this.qrCodeCreator = qrCodeCreator;
    }

    @Override
    public String getIcon() {
        return photo;
    }

    public String getQrid() {
        return qrid;
    }

    public void setQrid(String qrid) {
        this.qrid = qrid;
    }

    public static class ItemsEntity implements IUser, java.io.Serializable {
        private boolean owner;
        private String id;
        private String name;
        private String photo;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return photo;
        }


        public boolean isOwner() {
            return owner;
        }

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

    }

}
