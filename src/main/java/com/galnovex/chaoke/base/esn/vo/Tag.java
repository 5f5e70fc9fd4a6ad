package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Tag implements Serializable {

    private int tagId;
    private int isMeApprove;
    private List<TagMemeber> memeberList;
    private String tagName;
    private int approveNum;
    private String lastMemberTime;

    public int getTagId() {
        return tagId;
    }

    public int getIsMeApprove() {
        return isMeApprove;
    }

    public List<TagMemeber> getMemeberList() {
        return memeberList;
    }

    public String getTagName() {
        return tagName;
    }

    public int getApproveNum() {
        return approveNum;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getLastMemberTime() {
        return lastMemberTime;
    }
}
