package com.ralnebex.redpacketsdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the error log that is uploaded to the red packet server.
 */
public class ErrorLogBean {
    public String name;
    public String url;
    public String timestamp;
    public String message;
    public String requestId;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("url", url);
            json.put("timestamp", timestamp);
            json.put("message", message);
            json.put("request-id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
