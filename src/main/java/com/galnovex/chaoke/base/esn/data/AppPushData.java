package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppPushData implements Serializable {

    private String data;

    public AppPushData() {
    }

    /** Parses an answer: throws JSONException when it is not JSON. */
    public AppPushData(String json) throws JSONException {
        data = new JSONObject(json).optString("data", null);
    }
}
