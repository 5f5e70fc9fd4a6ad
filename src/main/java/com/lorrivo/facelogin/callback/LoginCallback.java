package com.lorrivo.facelogin.callback;

import org.json.JSONObject;

/**
 * Result of FaceLoginManager.login: the server's answer, or the reason it could not be had.
 */
public interface LoginCallback {
    void onSuccess(JSONObject json);

    void onError(String message);
}
