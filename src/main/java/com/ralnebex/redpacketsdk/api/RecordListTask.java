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
 * The packets the user received: "head" the totals (data.Count, data.Amount, data.BestCount),
 * "list" the packets (data.Records), "page" the paging.
 */
public class RecordListTask extends JsonObjectCallback<HashMap<String, Object>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RecordListTask", jsonObject.toString());
        notifySuccess(parseRecordPage(jsonObject.optJSONObject("data")));
    }

    static HashMap<String, Object> parseRecordPage(JSONObject data) {
        RedPacketInfo head = new RedPacketInfo();
        head.totalCount = data.optInt("Count");
        head.totalMoney = data.optString("Amount");
        head.bestCount = data.optInt("BestCount");
        PageInfo pageInfo = new PageInfo();
        pageInfo.offset = data.optInt("Offset");
        pageInfo.length = data.optInt("Length");
        HashMap<String, Object> result = new HashMap<>();
        result.put("head", head);
        result.put("list", parseRecords(data.optJSONArray("Records")));
        result.put("page", pageInfo);
        return result;
    }

    /**
     * One entry per packet or per share taken: who sent and received it, amount, date and type.
     */
    static ArrayList<RedPacketInfo> parseRecords(JSONArray records) {
        ArrayList<RedPacketInfo> list = new ArrayList<>();
        if (records == null) {
            return list;
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            RedPacketInfo item = new RedPacketInfo();
            item.redPacketId = record.optString("ID");
            item.redPacketType = record.optString("Type");
            item.senderId = record.optString("SenderId");
            item.senderNickname = record.optString("SenderNickname");
            item.senderAvatarUrl = record.optString("SenderAvatar");
            item.receiverId = record.optString("UserId");
            item.receiverNickname = record.optString("Nickname");
            item.receiverAvatarUrl = record.optString("Avatar");
            item.redPacketAmount = record.optString("Amount");
            item.totalCount = record.optInt("Count");
            item.takenCount = record.optInt("TakenCount");
            item.date = record.optString("Date");
            item.isBest = record.optInt("IsBest") == 1;
            item.status = record.optInt("Status");
            list.add(item);
        }
        return list;
    }
}
