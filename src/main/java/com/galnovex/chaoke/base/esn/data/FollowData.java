package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FollowData implements Serializable {

    private int id;
    private String name;
    private int userNum;

    public FollowData() {
    }

    public FollowData(JSONObject json) {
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
