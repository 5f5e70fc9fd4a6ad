package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of the conversation list: the chat's last message with its unread count, read versions
 * and settings.
 */
public class YYRecentChat extends YYMessage {

    private int newmsgCount;
    private long lastReadedSessionVersion;
    private long lastAtSessionVersion;
    private int atCount;
    private boolean top;
    private boolean noDisturb;
    private boolean collectToAssistant;
    private String group;
    private transient Map<String, String> extendValues = new HashMap<String, String>();

    public YYRecentChat(Cursor cursor) {
        super(cursor);
        readRecent(cursor);
    }

    /** With messageExtent the user, group or public account of the chat is loaded too. */
    public YYRecentChat(Cursor cursor, boolean messageExtent) {
        super(cursor, messageExtent);
        readRecent(cursor);
    }

    private void readRecent(Cursor cursor) {
        newmsgCount = YMDbUtil.getInt(cursor, "newmsg_count");
        lastReadedSessionVersion = YMDbUtil.getLong(cursor, "last_readed_session_version");
        lastAtSessionVersion = YMDbUtil.getLong(cursor, "LAST_AT_SESSION_VERSION");
        atCount = YMDbUtil.getInt(cursor, "AT_COUNT");
        top = YMDbUtil.getInt(cursor, "is_top") == 1;
        noDisturb = YMDbUtil.getInt(cursor, "is_nodistub") == 1;
        collectToAssistant = YMDbUtil.getInt(cursor, "is_collect_to_assistant") == 1;
        group = YMDbUtil.getString(cursor, "agroup");
    }

    public int getNewmsg_count() {
        return newmsgCount;
    }

    public long getLastReadedSessionVersion() {
        return lastReadedSessionVersion;
    }

    public long getLastAtSessionVersion() {
        return lastAtSessionVersion;
    }

    public int getAtCount() {
        return atCount;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public boolean isCollectToAssistant() {
        return collectToAssistant;
    }

    /** The group of the public account of this chat, if it is one. */
    public String getGroup() {
        return group;
    }

    /** A value that screens keep with the row, e.g. the pinyin of its name. */
    public String getExtendValue(String key) {
        return extendValues == null ? null : extendValues.get(key);
    }

    public void setExtendValue(String key, String value) {
        if (extendValues == null) {
            extendValues = new HashMap<String, String>();
        }
        extendValues.put(key, value);
    }

    public void setExtendValue(String key, boolean value) {
        setExtendValue(key, String.valueOf(value));
    }
}
