package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A packet's detail: "head" is the packet (data.Info), "list" who took how much (data.Records),
 * "page" the paging (data.Offset, data.Length).
 */
public class PacketDetailHelper extends JsonObjectCallback<HashMap<String, Object>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("PacketDetailHelper", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        JSONObject info = data.optJSONObject("Info");
        RedPacketInfo head = new RedPacketInfo();
        head.redPacketId = info.optString("ID");
        head.redPacketType = info.optString("Type");
        head.redPacketGreeting = info.optString("Message");
        head.senderId = info.optString("SenderId");
        head.senderNickname = info.optString("SenderNickname");
        head.senderAvatarUrl = info.optString("SenderAvatar");
        head.groupId = info.optString("GroupId");
        head.totalMoney = info.optString("Amount");
        head.totalCount = info.optInt("Count");
        head.takenCount = info.optInt("TakenCount");
        head.takenMoney = info.optString("TakenAmount");
        head.myAmount = info.optString("MyAmount");
        head.status = info.optInt("Status");
        head.date = info.optString("Date");
        head.timeLength = info.optString("TimeLength");
        head.receiverId = info.optString("Recipient");
        head.receiverNickname = info.optString("RecipientNickname");
        head.receiverAvatarUrl = info.optString("RecipientAvatar");
        ArrayList<RedPacketInfo> list = RecordListTask.parseRecords(data.optJSONArray("Records"));
        PageInfo pageInfo = new PageInfo();
        pageInfo.offset = data.optInt("Offset");
        pageInfo.length = data.optInt("Length");
        HashMap<String, Object> result = new HashMap<>();
        result.put("head", head);
        result.put("list", list);
        result.put("page", pageInfo);
        notifySuccess(result);
    }
}
