/*
 * Carries a multi-terminal sync command between clients. The packet constructor fills it from the
 * attributes of an incoming online-deliver packet, and buildReplyContent turns it into a reply
 * JSON object addressed back to the sender. params is kept as a JSON string and is parsed back
 * into JSON only when the reply is built. toIdList and commandType are set only through their
 * setters.
 */
package com.galnovex.sns.im.entity.multiterminals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.YMDeviceUtil;
import com.galnovex.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 多端同步命令消息实体
 */

public class YYCommand implements Serializable {
    private String command;
    private List<String> toIdList;
    private String fromId;
    /**
     * Left at 0 by both constructors unless setCommandType is called, so a reply built without it
     * carries commandType 0.
     */
    private int commandType;

    private String params;

    public YYCommand() {
    }

    /**
     * Reads "command", "fromClientIdentify" and "params" from the packet attributes. params must
     * be a fastjson JSONObject or the cast fails, and a missing params throws
     * NullPointerException. toIdList stays null and commandType stays 0.
     */
    public YYCommand(UserOnlineDeliverPacket packet) {
        Map<String, Object> attributes = packet.getAttributes();
        setCommand((String) attributes.get("command"));
        setFromId((String) attributes.get("fromClientIdentify"));
        setParams(((JSONObject) attributes.get("params")).toString());
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getToIdList() {
        return toIdList;
    }

    public void setToIdList(List<String> toIdList) {
        this.toIdList = toIdList;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    // {"fromClientIdentify" : "clientId", "clientIdentifies" : ["clientIdentify"], "command": "", "commandType" : 0,
    // "params" : {} , "response":1}
    public JSONObject buildReplyContent() {
        // Builds a new object on each call; the command's own fields are only read, never changed.
        JSONObject replySend = new JSONObject();
        try {
            // The sender is this device's id and the only recipient is the command's original
            // sender, so the reply goes back to whoever issued the command.
            replySend.put("fromClientIdentify", YMDeviceUtil.getDeviceId());
            JSONArray clientIdentifies = new JSONArray();
            clientIdentifies.add(getFromId());
            replySend.put("clientIdentifies", clientIdentifies);
            replySend.put("command", getCommand());
            replySend.put("commandType", getCommandType());
            // Parses the stored params string back into JSON, so the reply nests a JSON value
            // instead of a quoted string.
            replySend.put("params", JSON.parse(getParams()));
            replySend.put("response", 1);
        } catch (JSONException e) {
            YYIMLogger.e("YYCommand", e.getMessage());
        }
        return replySend;
    }
}
