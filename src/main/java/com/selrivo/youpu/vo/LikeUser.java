/*
 * Holds a liking user's member id, name, avatar and like id.
 */
package com.selrivo.youpu.vo;

public class LikeUser {
    private int muid;
    private String name;
    private String avatar;
    private int likeId;
    private int uid;

    /**
     * Accessor names differ from field names: getMemberId reads muid and getUserName reads name.
     * Bean-style tools therefore see memberId and userName, while field-based mapping sees muid
     * and name.
     */
    public int getMemberId() {
        return muid;
    }

    public void setMemberId(int muid) {
        this.muid = muid;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLikeId() {
        return likeId;
    }

    public void setLikeId(int likeId) {
        this.likeId = likeId;
    }
}
