package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class NoticeData implements Serializable {

    private String typeDetail;
    private int objectId;
    private String muid;
    private String pendingState;
    private String h5Url;
    private String noticeGroupId;
    private int feedId;
    private boolean showButton;
    private String avatar;
    private boolean mIsNew;
    private long created;
    private String uname;
    private String content;
    private String highLight;
    private String typeName;

    public NoticeData() {
    }

    public NoticeData(JSONObject json) {
        if (json == null) {
            return;
        }
        typeDetail = json.optString("typeDetail", null);
        objectId = json.optInt("objectId");
        muid = json.optString("muid", null);
        pendingState = json.optString("pendingState", null);
        h5Url = json.optString("h5Url", null);
        noticeGroupId = json.optString("noticeGroupId", null);
        feedId = json.optInt("feedId");
        showButton = json.optBoolean("showButton");
        avatar = json.optString("avatar", null);
        mIsNew = json.optBoolean("mIsNew");
        created = json.optLong("created");
        uname = json.optString("uname", null);
        content = json.optString("content", null);
        highLight = json.optString("highLight", null);
        typeName = json.optString("typeName", null);
    }

    public String getTypeDetail() {
        return typeDetail;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getMuid() {
        return muid;
    }

    public String getPendingState() {
        return pendingState;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getNoticeGroupId() {
        return noticeGroupId;
    }

    public int getFeedId() {
        return feedId;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean ismIsNew() {
        return mIsNew;
    }

    public long getCreated() {
        return created;
    }

    public String getUname() {
        return uname;
    }

    public String getContent() {
        return content;
    }

    public String getHighLight() {
        return highLight;
    }

    public String getTypeName() {
        return typeName;
    }

    public void showButton(boolean showButton) {
        this.showButton = showButton;
    }
}
