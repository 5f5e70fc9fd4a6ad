package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedData implements Serializable {

    private int replyNum;
    private boolean fav;
    private int top;
    private int id;
    private Files files;
    private String content;
    private String avatar;
    private String uname;
    private String key;
    private int status;
    private int muid;
    private GPSData signGps;
    private String qzShortName;
    private String headLineContent;
    private int favNum;
    private String feedMarker;
    private int like;
    private int likeNum;
    private FeedData SFeed;
    private String uKey;
    private long created;
    private String gname;
    private int gid;
    private String qz_id;
    private boolean expanded;
    private int SNum;
    private int shareId;
    private int sourceId;
    private boolean gpub;
    private String headLineUrl;
    private String headLineTitle;
    private String headLineImage;
    private int RNum;
    private String atUsers;
    private int clientType;
    private String deptname;
    private int moreId;
    private int type;
    private int resourceId;
    private String qzName;
    private long userUpdateTime;

    public int getReplyNum() {
        return replyNum;
    }

    public boolean isFav() {
        return fav;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Files getFiles() {
        return files;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUname() {
        return uname;
    }

    public int isTop() {
        return top;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    public int getMuid() {
        return muid;
    }

    public GPSData getSignGps() {
        return signGps;
    }

    public String getQzShortName() {
        return qzShortName;
    }

    public String getHeadLineContent() {
        return headLineContent;
    }

    public int getFavNum() {
        return favNum;
    }

    public void setFavNum(int favNum) {
        this.favNum = favNum;
    }

    public void setIsFav(boolean isFav) {
        this.fav = isFav;
    }

    public String getFeedMarker() {
        return feedMarker;
    }

    public void setFeedMarker(String feedMarker) {
        this.feedMarker = feedMarker;
    }

    public int isLike() {
        return like;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setIsLike(boolean like) {
        this.like = like ? 1 : 0;
    }

    public int getLike() {
        return like;
    }

    public FeedData getSFeed() {
        return SFeed;
    }

    public String getuKey() {
        return uKey;
    }

    public long getCreated() {
        return created;
    }

    public String getGname() {
        return gname;
    }

    public int getGid() {
        return gid;
    }

    public String getQz_id() {
        return qz_id;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getSNum() {
        return SNum;
    }

    public int getShareId() {
        return shareId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public boolean getGpub() {
        return gpub;
    }

    public String getHeadLineUrl() {
        return headLineUrl;
    }

    public String getHeadLineTitle() {
        return headLineTitle;
    }

    public String getHeadLineImage() {
        return headLineImage;
    }

    public void setRNum(int rNum) {
        this.RNum = rNum;
    }

    public String getAtUsers() {
        return atUsers;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setGpub(boolean gpub) {
        this.gpub = gpub;
    }

    public void setSignGps(GPSData signGps) {
        this.signGps = signGps;
    }

    public void setuKey(String uKey) {
        this.uKey = uKey;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSFeed(FeedData sFeed) {
        this.SFeed = sFeed;
    }

    public void setHeadLineTitle(String headLineTitle) {
        this.headLineTitle = headLineTitle;
    }

    public void setHeadLineContent(String headLineContent) {
        this.headLineContent = headLineContent;
    }

    public void setHeadLineImage(String headLineImage) {
        this.headLineImage = headLineImage;
    }

    public void setHeadLineUrl(String headLineUrl) {
        this.headLineUrl = headLineUrl;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setMuid(int muid) {
        this.muid = muid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setFiles(Files files) {
        this.files = files;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMoreId(int moreId) {
        this.moreId = moreId;
    }

    public int getMoreId() {
        return moreId;
    }

    public int getType() {
        return type;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getClientType() {
        return clientType;
    }

    public String getQzName() {
        return qzName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setGpub(int gpub) {
        this.gpub = gpub != 0;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setSNum(int sNum) {
        this.SNum = sNum;
    }

    public void setQz_id(String qz_id) {
        this.qz_id = qz_id;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }

    public void setQzShortName(String qzShortName) {
        this.qzShortName = qzShortName;
    }

    public void setUserUpdateTime(long userUpdateTime) {
        this.userUpdateTime = userUpdateTime;
    }
}
