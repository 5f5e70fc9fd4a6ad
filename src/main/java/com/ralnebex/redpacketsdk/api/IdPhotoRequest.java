package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * Uploads the two ID card photos; the answer is the server's message.
 */
public class IdPhotoRequest extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("IdPhotoRequest", jsonObject.toString());
        notifySuccess(jsonObject.optString("message"));
    }
}
