/*
 * Treats any response that reaches handleResponse as success after logging it, and reports an
 * empty string because no field is read.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class CompleteCardHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("CompleteCardHelper", jsonObject.toString());
        notifySuccess("");
    }
}
