package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Settings of each chat group: top, do not disturb, assistant (table "chatgroup_extra").
 */
public class ChatGroupExtraDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.ChatGroupExtra";
    public static final String TABLE_NAME = "chatgroup_extra";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"user_id", "chat_id"};

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "chat_id", "chat_top", "chat_disturb", "show_member_name", "collect_to_assistant"};

    public ChatGroupExtraDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_id TEXT",
            "chat_id TEXT",
            "chat_top INTEGER",
            "chat_disturb INTEGER",
            "show_member_name INTEGER",
            "collect_to_assistant INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
