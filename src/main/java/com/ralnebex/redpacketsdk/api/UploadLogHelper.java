/*
 * Treats any response reaching handleResponse as success after logging it, and reports an empty
 * string since no field is read.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class UploadLogHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("UploadLogHelper", jsonObject.toString());
        notifySuccess("");
    }
}
