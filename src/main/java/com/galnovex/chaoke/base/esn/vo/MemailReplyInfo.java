package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemailReplyInfo implements Serializable {

    private String replies;
    private int totalCount;
    private boolean hasMore;

    public String getReplies() {
        return replies;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
