package com.galnovex.sns.im.core.manager.muc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * REST calls about chat groups: lists, members, media and group settings.
 */
public class ChatGroupRestHandler extends RestHandler {

    private String groupUrl(String chatGroupId, String path) {
        return userUrl("/muc/" + JUMPHelper.getBareId(chatGroupId) + path);
    }

    private static String body(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o.toJSONString();
    }

    /** The user's groups changed since the time stamp, as text. */
    void getChatGroupListByTs(long ts, YYIMCallBack<String> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", String.valueOf(ts));
        call("GET", userUrl("/muc/list"), params, null, String.class, callBack);
    }

    /** The groups the user was active in lately, as text. */
    void loadActiveChatGroups(YYIMCallBack<String> callBack) {
        call("GET", userUrl("/muc/active"), null, null, String.class, callBack);
    }

    void getChatGroupMembersByTs(String chatGroupId, long ts, YYIMCallBack<YYChatGroupMembers> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", String.valueOf(ts));
        call("GET", groupUrl(chatGroupId, "/members"), params, null, YYChatGroupMembers.class, callBack);
    }

    void getChatGroupMedias(String chatGroupId, MediaType mediaType, int start, int size, YYIMCallBack<YYChatGroupMedias> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileType", mediaType.name());
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(size));
        call("GET", groupUrl(chatGroupId, "/medias"), params, null, YYChatGroupMedias.class, callBack);
    }

    void searchChatGroupMedia(String chatGroupId, MediaType mediaType, String keyword, int start, int size, YYIMCallBack<YYChatGroupMedias> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileType", mediaType.name());
        params.put("keyword", keyword);
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(size));
        call("GET", groupUrl(chatGroupId, "/medias/search"), params, null, YYChatGroupMedias.class, callBack);
    }

    void editChatGroupAnnouncement(String chatGroupId, String content, YYIMCallBack callBack) {
        call("PUT", groupUrl(chatGroupId, "/announcement"), null, body("content", content), String.class, callBack);
    }

    void setChatGroupSafeMode(String chatGroupId, boolean safeMode, YYIMCallBack callBack) {
        call("PUT", groupUrl(chatGroupId, "/safemode"), null, body("safeMode", safeMode), String.class, callBack);
    }

    void setAtAll(String chatGroupId, boolean status, YYIMCallBack callBack) {
        call("PUT", groupUrl(chatGroupId, "/atall"), null, body("memberAtAll", status), String.class, callBack);
    }

    void setGroupMucBanned(String chatGroupId, boolean banned, YYIMCallBack callBack) {
        call("PUT", groupUrl(chatGroupId, "/banned"), null, body("banned", banned), String.class, callBack);
    }

    void setGroupMucBannedBlackList(String chatGroupId, List<String> memberIds, String toMemberId, YYIMCallBack<String> callBack) {
        call("PUT", groupUrl(chatGroupId, "/banned/blacklist"), null, body("members", memberIds, "to", toMemberId), String.class, callBack);
    }

    void setGroupMucBannedWhiteList(String chatGroupId, List<String> memberIds, String toMemberId, YYIMCallBack<String> callBack) {
        call("PUT", groupUrl(chatGroupId, "/banned/whitelist"), null, body("members", memberIds, "to", toMemberId), String.class, callBack);
    }

    void assignChatGroupAdmin(String chatGroupId, List<String> targets, YYIMCallBack callBack) {
        call("POST", groupUrl(chatGroupId, "/admins"), null, JSON.toJSONString(targets), String.class, callBack);
    }

    void delChatGroupAdmin(String chatGroupId, List<String> targets, YYIMCallBack callBack) {
        call("POST", groupUrl(chatGroupId, "/admins/remove"), null, JSON.toJSONString(targets), String.class, callBack);
    }
}
