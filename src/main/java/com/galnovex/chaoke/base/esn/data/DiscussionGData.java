package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DiscussionGData implements Serializable {

    private int id;
    private String mQzId;

    public DiscussionGData() {
    }

    public DiscussionGData(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        mQzId = json.optString("mQzId", null);
    }

    public int getId() {
        return id;
    }

    public String getmQzId() {
        return mQzId;
    }
}
