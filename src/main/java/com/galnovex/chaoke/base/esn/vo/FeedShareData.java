package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedShareData implements Serializable {

    private int fid;
    private int muid;
    private String uname;
    private String avatar;
    private long created;
    private String content;
    private boolean expand;
    private int moreId;
    private int id;
    private long userUpdateTime;
    private int clientType;
    private int fromid;
    private String uKey;
    private int status;
    private int shareId;

    public int getFid() {
        return fid;
    }

    public int getMuid() {
        return muid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getMoreId() {
        return moreId;
    }

    public int getId() {
        return id;
    }

    public void setMoreId(int moreId) {
        this.moreId = moreId;
    }

    public long getUserUpdateTime() {
        return userUpdateTime;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getClientType() {
        return clientType;
    }

    public int getFromid() {
        return fromid;
    }

    public String getuKey() {
        return uKey;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setuKey(String uKey) {
        this.uKey = uKey;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setMuid(int muid) {
        this.muid = muid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public void setFromid(int fromid) {
        this.fromid = fromid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserUpdateTime(long userUpdateTime) {
        this.userUpdateTime = userUpdateTime;
    }
}
