package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FollowData extends SubjectData implements Serializable {

    private int id;
    private String name;
    private int userNum;

    public FollowData() {
    }

    /** From the JSON text of the object; text that is no JSON object throws. */
    public FollowData(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public FollowData(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name", null);
        userNum = json.optInt("userNum");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUserNum() {
        return userNum;
    }
}
