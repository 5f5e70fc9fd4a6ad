package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The packets the user sent, in the same shape as RecordListTask.
 */
public class RecordPageTask extends JsonObjectCallback<HashMap<String, Object>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RecordPageTask", jsonObject.toString());
        notifySuccess(RecordListTask.parseRecordPage(jsonObject.optJSONObject("data")));
    }
}
