package com.selrivo.youpu.vo;

/**
 * The default avatar addresses for users and groups.
 */
public class DefaultAvatar implements java.io.Serializable {
    private String avatar;
    private String group;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
