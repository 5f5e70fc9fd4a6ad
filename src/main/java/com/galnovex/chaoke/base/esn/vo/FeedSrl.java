package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedSrl implements Serializable {

    private int id;
    private int delete;
    private int type;
    private String like;
    private String share;
    private String reply;
    private String hasLiked;
    private int unlikeNum;
    private String hasUnLike;
    private String feedMarker;

    public int getId() {
        return id;
    }

    public int getDelete() {
        return delete;
    }

    public int getType() {
        return type;
    }

    public String getLike() {
        return like;
    }

    public String getShare() {
        return share;
    }

    public String getReply() {
        return reply;
    }

    public String getHasLiked() {
        return hasLiked;
    }

    public int getUnlikeNum() {
        return unlikeNum;
    }

    public String getHasUnLike() {
        return hasUnLike;
    }

    public String getFeedMarker() {
        return feedMarker;
    }
}
