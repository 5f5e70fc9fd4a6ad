/*
 * Feed entry for a plan or summary log: it extends BaseFeed with a title, a list of
 * DiaryContentInfo blocks, GPS sign-in data and unlike counters, mapped to JSON by Gson with some
 * renamed keys. The creation time arrives in two forms, the raw createtime number and an optional
 * preformatted create_sg string, and getCreateSg picks between them. toString returns the JSON
 * form of the object.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.data.DiaryContentInfo;
import com.galnovex.chaoke.base.esn.data.GPSData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * 计划总结
 */
public class FeedLog extends BaseFeed implements Serializable {

    /**
     * Read from and written to the JSON key hasfile.
     */
    @SerializedName("hasfile")
    private int hasFile;
    private String title;
    private ArrayList<DiaryContentInfo> contentList;
    private String create;
    private String update;
    private int isDelete;
    private GPSData sign;

    private int resourceId;
    private int hasUnLike;
    private int unlikeNum;

    /**
     * Prefers the create_sg text; when that is null or empty, it formats createTime through
     * RelativeDateFormat.format and then formatFeed. A ParseException is printed and yields null.
     * The local create shadows the field create, which this method neither reads nor writes.
     */
    public String getCreateSg() {
        String create = null;
        if (!TextUtils.isEmpty(createSg)) {
            create = createSg;
        } else {
            try {
                create = RelativeDateFormat.formatFeed(RelativeDateFormat
                        .format(createTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return create;
    }

    public void setCreateSg(String createSg) {
        this.createSg = createSg;
    }

    /**
     * createtime maps to a long; declaring it after the methods makes no difference to Java or
     * Gson.
     */
    @SerializedName("createtime")
    private long createTime;
    @SerializedName("create_sg")
    private String createSg;
    /**
     * Serializes this object with GsonUtils.toJson, so printing a FeedLog shows JSON.
     */
    public String toString() {
        return GsonUtils.toJson(this);
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getHasUnLike() {
        return hasUnLike;
    }

    public void setHasUnLike(int hasUnLike) {
        this.hasUnLike = hasUnLike;
    }

    /**
     * Any positive hasUnLike counts as unliked; setIsUnLike writes back only 1 or 0.
     */
    public boolean isUnLike() {
        return hasUnLike > 0;
    }

    public void setIsUnLike(boolean is) {
        hasUnLike = is ? 1 : 0;
    }

    public int getUnlikeNum() {
        return unlikeNum;
    }

    public void setUnlikeNum(int unlikeNum) {
        this.unlikeNum = unlikeNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<DiaryContentInfo> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<DiaryContentInfo> contentList) {
        this.contentList = contentList;
    }

    public GPSData getSign() {
        return sign;
    }

    public void setSign(GPSData sign) {
        this.sign = sign;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getHasFile() {
        return hasFile;
    }

    public void setHasFile(int hasFile) {
        this.hasFile = hasFile;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
