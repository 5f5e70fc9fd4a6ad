package com.galnovex.chaoke.base.esn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers.
 */
public class JsonUtil {

    /**
     * The parsed object, or null when json is not an object.
     */
    public static JSONObject getJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
