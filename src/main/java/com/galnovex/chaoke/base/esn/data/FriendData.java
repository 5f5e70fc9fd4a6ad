package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FriendData extends SubjectData implements Serializable {

    private Integer memberID;
    private String userName;
    private String avatar;
    private boolean friend;
    private String phone;
    private String produce;
    private int type;
    private String company;
    private String pname;
    private String pinyin;

    public FriendData() {
    }

    public FriendData(Integer memberID, String avatar, String phone, String userName, String company, boolean friend, String produce) {
        this.memberID = memberID;
        this.avatar = avatar;
        this.phone = phone;
        this.userName = userName;
        this.company = company;
        this.friend = friend;
        this.produce = produce;
    }

    /** A friend is named by its user name. */
    @Override
    public String getName() {
        return userName;
    }

    @Override
    public int getId() {
        return memberID == null ? 0 : memberID;
    }

    public Integer getMemberID() {
        return memberID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMemberID(Integer memberID) {
        this.memberID = memberID;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setProduce(String produce) {
        this.produce = produce;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getCompany() {
        return company;
    }

    public String getProduce() {
        return produce;
    }

    public String getPname() {
        return pname;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
