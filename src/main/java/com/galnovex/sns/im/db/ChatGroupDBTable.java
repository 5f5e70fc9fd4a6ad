package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Chat groups of the user "jid" (table "chatgroup").
 */
public class ChatGroupDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.chatgroup";
    public static final String TABLE_NAME = "chatgroup";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"jid", "chat_group_id"};

    public static final String[] ALL_COLUMNS = {"_id", "jid", "chat_group_id", "chat_group_name", "chat_group_type", "IS_SUPPER_CHATGROUP", "MEMBER_COUNT", "AVATAR", "DESCRIPTION", "GROUP_NAME_PINYIN", "ANNOUNCEMENT", "ANNOUNCEMENT_CREATE_TS", "ANNOUNCEMENT_CREATOR", "SAFE_MODE", "MEMBER_ATALL", "BANNED", "ACTIVE_TS", "ts", "max_member_count"};

    public static final String[] ALL_COLUMS = ALL_COLUMNS;

    public ChatGroupDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "jid TEXT",
            "chat_group_id TEXT",
            "chat_group_name TEXT",
            "chat_group_type INTEGER",
            "IS_SUPPER_CHATGROUP INTEGER",
            "MEMBER_COUNT INTEGER",
            "AVATAR TEXT",
            "DESCRIPTION TEXT",
            "GROUP_NAME_PINYIN TEXT",
            "ANNOUNCEMENT TEXT",
            "ANNOUNCEMENT_CREATE_TS INTEGER",
            "ANNOUNCEMENT_CREATOR TEXT",
            "SAFE_MODE INTEGER",
            "MEMBER_ATALL INTEGER",
            "BANNED INTEGER",
            "ACTIVE_TS INTEGER",
            "ts INTEGER",
            "max_member_count INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
