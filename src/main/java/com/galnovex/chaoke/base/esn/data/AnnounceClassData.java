package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AnnounceClassData implements Serializable {

    private String name;
    private int id;

    public AnnounceClassData() {
    }

    public AnnounceClassData(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name", null);
        id = json.optInt("id");
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
