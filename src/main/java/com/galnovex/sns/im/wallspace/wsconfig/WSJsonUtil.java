package com.galnovex.sns.im.wallspace.wsconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The JSON bodies of the wall space calls.
 */
public class WSJsonUtil {

    public static JSONObject getWSCreationJson(String token, String spaceName, String introduction, List<String> singles,
                                               List<String> admins, int postRight) {
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("spaceName", spaceName);
        o.put("introduction", introduction);
        o.put("singles", singles);
        o.put("admins", admins);
        o.put("postRight", postRight);
        return o;
    }

    public static JSONObject getWSModifyJson(String token, String spaceId, String spaceName, String introduction,
                                             List<String> singles, List<String> admins, int postRight) {
        JSONObject o = getWSCreationJson(token, spaceName, introduction, singles, admins, postRight);
        o.put("spaceId", spaceId);
        return o;
    }

    public static JSONObject getUserSpaceListJson(String token, String userId, int startIndex, int pageSize) {
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("userId", userId);
        o.put("startIndex", startIndex);
        o.put("pageSize", pageSize);
        return o;
    }

    public static JSONObject getSpaceListByNameJson(String token, String queryInfo, int startIndex, int pageSize) {
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("queryInfo", queryInfo);
        o.put("startIndex", startIndex);
        o.put("pageSize", pageSize);
        return o;
    }

    public static JSONObject getWSJoinJson(String token, String userId, String spaceId) {
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("userId", userId);
        o.put("spaceId", spaceId);
        return o;
    }

    public static JSONObject getWSQuitJson(String token, String userId, String spaceName) {
        JSONObject o = new JSONObject();
        o.put("token", token);
        o.put("userId", userId);
        o.put("spaceName", spaceName);
        return o;
    }

    /** The chosen files as a JSON array for the page's script. */
    public static String getFileListJson(List<Object> files) {
        return JSON.toJSONString(files);
    }
}
