package com.galnovex.ai.xiaoyoulibrary.helper;

import android.content.Context;

import com.galnovex.ai.xiaoyoulibrary.plugin.PluginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters sent with every question to the assistant; the host app hands in who the user
 * is (name: user id, description: space id).
 */
public class ChatParamsProvider {
    private static ChatParamsProvider instance;
    private PluginInfo userIdProvider;

    private ChatParamsProvider() {
    }

    public static synchronized ChatParamsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ChatParamsProvider();
        }
        return instance;
    }

    public void setUserIdProvider(PluginInfo provider) {
        this.userIdProvider = provider;
    }

    /** A fresh object that the chat screen may add to. */
    public JSONObject getParams() {
        JSONObject params = new JSONObject();
        if (userIdProvider != null) {
            try {
                params.put("userid", userIdProvider.getName());
                params.put("qzid", userIdProvider.getDescription());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
