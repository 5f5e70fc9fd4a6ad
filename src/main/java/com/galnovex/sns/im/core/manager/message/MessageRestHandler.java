package com.galnovex.sns.im.core.manager.message;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.esn.YYSenceInfo;
import com.galnovex.sns.im.entity.message.YYDocViewEntity;
import com.galnovex.sns.im.entity.message.YYMessageHistroy;
import com.galnovex.sns.im.entity.message.YYMucMessageDetail;
import com.galnovex.sns.im.entity.message.YYMucMessageReadStateList;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * REST calls about messages: history, conversation list, revoking, read states, public
 * accounts and ESN documents.
 */
public class MessageRestHandler extends RestHandler {

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Messages of a chat between two session versions. */
    void getMessageHistoryMessage(String chatId, String chatType, long startVersion, long endVersion, int start, int size,
                                  YYIMCallBack<YYMessageHistroy> callBack) {
        call("GET", userUrl("/history/" + chatType + "/" + JUMPHelper.getBareId(chatId)),
                params("start", String.valueOf(start), "size", String.valueOf(size),
                        "startVersion", String.valueOf(startVersion), "endVersion", String.valueOf(endVersion)),
                null, YYMessageHistroy.class, callBack);
    }

    /** The digest of the user's conversations changed since the time stamp (-1: all). */
    void loadRecentChat(long ts, int size, YYIMCallBack<String> callBack) {
        call("GET", userUrl("/recent/digest"), params("ts", String.valueOf(ts), "size", String.valueOf(size)), null, String.class, callBack);
    }

    void removeRecentChat(String chatId, String chatType, YYIMCallBack callBack) {
        call("DELETE", userUrl("/recent/" + chatType + "/" + JUMPHelper.getBareId(chatId)), null, null, String.class, callBack);
    }

    void removeRecentChat(String[] chatIds, YYIMCallBack callBack) {
        call("POST", userUrl("/recent/remove"), null, JSON.toJSONString(Arrays.asList(chatIds)), String.class, callBack);
    }

    void revokeMessage(String to, String pid, YYIMCallBack callBack) {
        call("POST", userUrl("/revoke/chat/" + JUMPHelper.getBareId(to) + "/" + pid), null, null, String.class, callBack);
    }

    void revokeGroupMessage(String chatGroupId, String pid, YYIMCallBack callBack) {
        call("POST", userUrl("/revoke/groupchat/" + JUMPHelper.getBareId(chatGroupId) + "/" + pid), null, null, String.class, callBack);
    }

    /** Revokes a group member's message by an admin of the group. */
    void revokeGroupMessageNoLimit(String chatGroupId, String pid, String senderId, YYIMCallBack callBack) {
        call("POST", userUrl("/revoke/groupchat/" + JUMPHelper.getBareId(chatGroupId) + "/" + pid),
                params("sender", senderId, "nolimit", "true"), null, String.class, callBack);
    }

    void loadMucMsgReadState(String chatGroupId, int start, long sessionVersion, YYIMCallBack<YYMucMessageReadStateList> callBack) {
        call("GET", userUrl("/muc/" + JUMPHelper.getBareId(chatGroupId) + "/readstate"),
                params("start", String.valueOf(start), "sessionVersion", String.valueOf(sessionVersion)),
                null, YYMucMessageReadStateList.class, callBack);
    }

    void loadMucReadStateDetail(String chatGroupId, String packetId, YYIMCallBack<YYMucMessageDetail> callBack) {
        call("GET", userUrl("/muc/" + JUMPHelper.getBareId(chatGroupId) + "/readstate/" + packetId), null, null,
                YYMucMessageDetail.class, callBack);
    }

    public void getPubAccountInfo(String accountId, YYIMCallBack<YYPubAccountInfo> callBack) {
        call("GET", userUrl("/pubaccount/" + JUMPHelper.getBareId(accountId)), null, null, YYPubAccountInfo.class, callBack);
    }

    /** The server's public accounts whose name holds the key: {"data": [the accounts as YYPubAccountInfo's data]}. */
    public void searchPubAccounts(String key, YYIMCallBack<String> callBack) {
        call("GET", userUrl("/pubaccount"), params("key", key), null, String.class, callBack);
    }

    void getSenceInfo(String appId, String oaType, String esnToken, String senceId, YYIMCallBack<YYSenceInfo> callBack) {
        call("GET", userUrl("/scene/" + senceId), params("appid", appId, "oatype", oaType, "esntoken", esnToken), null,
                YYSenceInfo.class, callBack);
    }

    void getDocView(String oaToken, String docId, String updateToken, YYIMCallBack<YYDocViewEntity> callBack) {
        call("GET", userUrl("/doc/" + docId + "/view"), params("oatoken", oaToken, "updatetoken", updateToken), null,
                YYDocViewEntity.class, callBack);
    }

    void getEsnChangeToTaskUrl(String chatGroupId, String token, String type, YYIMCallBack<String> callBack) {
        call("GET", userUrl("/task/url"), params("chatId", JUMPHelper.getBareId(chatGroupId), "token", token, "type", type),
                null, String.class, callBack);
    }
}
