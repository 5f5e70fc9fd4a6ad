/*
 * Holds one reply record on top of BaseJob, with Gson mapping rid, create_sg and praisenum through
 * @SerializedName. Most accessors are plain field access. The exceptions adjust the value: the
 * praise count never goes below zero, the delete flag becomes a boolean, and the creation time is
 * formatted lazily from a millisecond timestamp when no text was supplied.
 */
package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.vo.BaseJob;

import java.text.SimpleDateFormat;

public class ReplyData extends BaseJob {
    @SerializedName("rid")
    private int rId;

    private String fcontent;
    private int fid;
    private String create;
    @SerializedName("create_sg")
    private String createSg;
    private int prid;
    @SerializedName("praisenum")
    private int praiseNum;
    private String ravatar;
    private String runame;
    private int  praise;
    private int follow;
    private int rmuid;
    private int delete;
    private int isLocal;
    private long createdTime;

    private boolean expand;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getId() {
        return rId;
    }

    public void setId(int id) {
        this.rId = id;
    }

    /**
     * When create is null, this formats createdTime as milliseconds since the epoch in the default
     * time zone and caches the text in create. Later calls return that same text even if
     * createdTime changes, and an unset createdTime of 0 formats as the epoch instant.
     */
    public String getCreatedTime() {
        if(create == null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            create = sdf.format(createdTime);
        }
        return create;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public String getCreateSg() {
        return createSg;
    }

    public void setCreateSg(String createSg) {
        this.createSg = createSg;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getPraiseNum() {
        // A stored count of -1 reads as 0.
        return praiseNum < 0 ? 0 : praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getFContent() {
        return fcontent;
    }

    public void setFContent(String fcontent) {
        this.fcontent = fcontent;
    }

    public int getPrid() {
        return prid;
    }

    public void setPrid(int prid) {
        this.prid = prid;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isDelete() {
        return delete > 0;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

}
