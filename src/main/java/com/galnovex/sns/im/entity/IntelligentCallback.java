package com.galnovex.sns.im.entity;

import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;

import org.json.JSONObject;

/**
 * Keeps the assistant's answer with the callback that waits for the result of acting on it
 * (e.g. creating a schedule).
 */
public class IntelligentCallback {

    private final Callback2 listener;
    private final JSONObject jsonObject;

    public IntelligentCallback(Callback2 listener, JSONObject jsonObject) {
        this.listener = listener;
        this.jsonObject = jsonObject;
    }

    public Callback2 getListener() {
        return listener;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
