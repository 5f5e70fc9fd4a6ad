package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DiscussionGData implements Serializable {

    private int id;
    private int mQzId;

    public DiscussionGData() {
    }

    /** From the JSON text of the object; text that is no JSON object throws. */
    public DiscussionGData(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public DiscussionGData(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        mQzId = json.optInt("mQzId");
    }

    public int getId() {
        return id;
    }

    public int getmQzId() {
        return mQzId;
    }
}
