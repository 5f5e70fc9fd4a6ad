/*
 * Builds a RedPacketInfo from the status response's data object with id, type, greeting, group id
 * and receiver, where a group id takes the receiver's place.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class CheckStatusHelper extends JsonObjectCallback<RedPacketInfo> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RPCheckStatusHelper", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = data.optString("ID");
        info.redPacketType = data.optString("Type");
        info.redPacketGreeting = data.optString("Message");
        info.groupId = data.optString("GroupId");
        info.receiverId = data.optString("ReceiverDuid");
        // For example, GroupId "g1" with ReceiverDuid "u2" gives receiverId "g1"; with an empty
        // GroupId, receiverId stays "u2".
        if (!TextUtils.isEmpty(info.groupId)) {
            info.receiverId = info.groupId;
        }
        notifySuccess(info);
    }
}
