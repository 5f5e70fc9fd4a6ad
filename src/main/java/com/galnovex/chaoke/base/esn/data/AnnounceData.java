package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AnnounceData implements Serializable {

    private int id;
    private boolean read;
    private String isTop;
    private String title;
    private long createTime;
    private String typeName;

    public AnnounceData() {
    }

    public AnnounceData(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        read = json.optBoolean("read");
        isTop = json.optString("isTop", null);
        title = json.optString("title", null);
        createTime = json.optLong("createTime");
        typeName = json.optString("typeName", null);
    }

    public int getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    public String getIsTop() {
        return isTop;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setReaded() {
        read = true;
    }
}
