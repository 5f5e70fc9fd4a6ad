package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedShareData extends BaseJob implements Serializable {

    private int fid;
    private boolean expand;
    private int moreId;
    private int clientType;
    private int fromid;
    private String uKey;
    private int shareId;

    public int getFid() {
        return fid;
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

    public void setMoreId(int moreId) {
        this.moreId = moreId;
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

    public void setuKey(String uKey) {
        this.uKey = uKey;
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

}
