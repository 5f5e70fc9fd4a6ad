/*
 * Holds one subscribable account, showing its id, name and icon to chat code through IUser and its
 * kind through a numeric type code, along with a description, subscription state and szId and
 * szName values.
 */
package com.selrivo.youpu.vo;

import com.google.gson.annotations.SerializedName;
import com.galnovex.sns.im.entity.avatar.IUser;

public class SubscribeBean implements IUser {
    // 类型：1-公共号，2-广播号
    private static int TYPE_PUB_NUM = 1;
    private static int TYPE_BROADCAST_NUM = 2;

    private String pubAccId;
    private String pubAccName;

    private String icon;
    private String desc;
    @SerializedName("szId")
    private String szId;
    @SerializedName("szName")
    private String szName;

    private boolean subscribed;

    private int type;

    public String getPubAccId() {
        return pubAccId;
    }

    public void setPubAccId(String pubAccId) {
        this.pubAccId = pubAccId;
    }

    public String getPubAccName() {
        return pubAccName;
    }

    public void setPubAccName(String pubAccName) {
        this.pubAccName = pubAccName;
    }

    public String getSzName() {
        return szName;
    }

    public void setSzName(String szName) {
        this.szName = szName;
    }

    public String getSzId() {
        return szId;
    }

    public void setSzId(String szId) {
        this.szId = szId;
    }

    @Override
    public String getName() {
        return pubAccName;
    }

    @Override
    public String getId() {
        return pubAccId;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Plain stored flag; setSubscribed is the only way it changes.
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Only type 1 matches; the default 0 or any unknown code makes both this and isBroadcastNum
     * false.
     */
    public boolean isPubNum() {
        return type == TYPE_PUB_NUM;
    }

    public boolean isBroadcastNum() {
        return type == TYPE_BROADCAST_NUM;
    }
}
