/*
 * A feed item built on BaseJob. It keeps its own id in fid, overriding BaseJob's id accessors, and
 * reads the group id from BaseJob first, falling back to its own group_id. The rest are counters
 * and flags for likes, favourites, replies and shares; the like and favourite flags are ints read
 * as true when above 0.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * feed 基类
 */
public class BaseFeed extends BaseJob implements Serializable {

    /**
     * 资源的id
     */
    private int fid;
    /**
     * 被转载feed Id
     */
    @SerializedName("source_id")
    private int sourceId;
    /**
     * 转载feed的分享Id
     */
    private int shareId;
    /**
     * 群Id
     */
    private int group_id;
    /**
     * 喜欢数量
     */
    private int lnum;
    /**
     * 留言数量
     */
    private int rnum;
    /**
     * 转载数量
     */
    private int snum;
    /**
     * 是否已喜欢标识
     */
    private int like;
    /**
     * 是否已收藏标识
     */
    private int fav;
    /**
     * 收藏数量
     */
    private int fnum;

    /**
     * Reads fid, and setId writes fid, so BaseJob's own id field is not used for feeds.
     */
    @Override
    public int getId() {
        return fid;
    }

    @Override
    public void setId(int feedId) {
        this.fid = feedId;
    }

    @Override
    public int getGid() {
        // A base gid of 0 counts as unset. Base gid 0 with group_id 7 returns 7; base gid 5
        // returns 5 whatever group_id holds.
        int gid = super.getGid();
        if (gid == 0) {
            gid = group_id;
        }
        return gid;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getShareId() {
        return this.shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getReplyNum() {
        return this.rnum;
    }

    public void setRNum(int rNum) {
        this.rnum = rNum;
    }

    public int getLike() {
        return like;
    }

    public boolean isLike() {
        return like > 0 ? true : false;
    }

    public void setLike(int is) {
        this.like = is;
    }

    public void setIsLike(boolean isLike) {
        this.like = isLike ? 1 : 0;
    }

    public int getLikeNum() {
        // Negative stored counts read as 0; for example, -1 returns 0.
        return lnum < 0 ? 0 : lnum;
    }

    public void setLikeNum(int lNum) {
        this.lnum = lNum;
    }

    public boolean isFav() {
        return fav > 0 ? true : false;
    }

    public void setIsFav(boolean isFav) {
        this.fav = isFav ? 1 : 0;
    }

    public int getFavNum() {
        return fnum;
    }

    public void setFavNum(int fNum) {
        this.fnum = fNum;
    }

    public int getSNum() {
        return snum;
    }

    public void setSNum(int sNum) {
        this.snum = sNum;
    }
}
