package com.galnovex.chaoke.base.esn.vo;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedSrl extends BaseFeedStatus {

    private int like;
    private int share;
    private int reply;
    private int hasLiked;
    private int unlikeNum;
    private int hasUnLike;
    private String feedMarker;

    public int getLike() {
        return like;
    }

    public int getShare() {
        return share;
    }

    public int getReply() {
        return reply;
    }

    public int getHasLiked() {
        return hasLiked;
    }

    public int getUnlikeNum() {
        return unlikeNum;
    }

    public int getHasUnLike() {
        return hasUnLike;
    }

    public String getFeedMarker() {
        return feedMarker;
    }
}
