package com.galnovex.sns.im.zxing.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYQrcodeInfo implements Serializable {
    private String id;
    private boolean isJoined;
    private List<ItemsEntity> items;
    private boolean joined;
    private String maxUsers;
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

    public String getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(String maxUsers) {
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

    public String getQrid() {
        return qrid;
    }

    public void setQrid(String qrid) {
        this.qrid = qrid;
    }

    public static class ItemsEntity implements java.io.Serializable {
        private boolean owner;

        public boolean isOwner() {
            return owner;
        }

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

    }

}
