package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemailReplyInfo implements Serializable {

    private List<MemailReply> replies;
    private int totalCount;
    private int hasMore;

    public List<MemailReply> getReplies() {
        return replies;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int isHasMore() {
        return hasMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
