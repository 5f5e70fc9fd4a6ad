package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYRecentChat implements Serializable {
    private int atCount;
    private String chatGroupId;
    private String chat_type;
    private boolean collectToAssistant;
    private long date;
    private int direction;
    private String fromId;
    private String group;
    private long lastAtSessionVersion;
    private long lastReadedSessionVersion;
    private String message;
    private int newmsg_count;
    private String pid;
    private String roster;
    private long sessionVersion;
    private String toId;
    private String user;
    private int yyPubAccount;

    public int getAtCount() {
        return atCount;
    }

    public void setAtCount(int atCount) {
        this.atCount = atCount;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public boolean isCollectToAssistant() {
        return collectToAssistant;
    }

    public void setCollectToAssistant(boolean collectToAssistant) {
        this.collectToAssistant = collectToAssistant;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getLastAtSessionVersion() {
        return lastAtSessionVersion;
    }

    public void setLastAtSessionVersion(long lastAtSessionVersion) {
        this.lastAtSessionVersion = lastAtSessionVersion;
    }

    public long getLastReadedSessionVersion() {
        return lastReadedSessionVersion;
    }

    public void setLastReadedSessionVersion(long lastReadedSessionVersion) {
        this.lastReadedSessionVersion = lastReadedSessionVersion;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNewmsg_count() {
        return newmsg_count;
    }

    public void setNewmsg_count(int newmsg_count) {
        this.newmsg_count = newmsg_count;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRoster() {
        return roster;
    }

    public void setRoster(String roster) {
        this.roster = roster;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getYyPubAccount() {
        return yyPubAccount;
    }

    public void setYyPubAccount(int yyPubAccount) {
        this.yyPubAccount = yyPubAccount;
    }

}
