package com.lorrivo.facelogin.network;

import org.json.JSONObject;

/**
 * Answer of one ApiClient request, delivered on the main thread.
 */
public interface ApiCallback {
    void onSuccess(JSONObject jsonObject);

    void onFailure(String error);
}
