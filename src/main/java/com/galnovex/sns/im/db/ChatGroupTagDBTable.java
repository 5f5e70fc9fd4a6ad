package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Tags of chat groups (table "chatgroup_tag").
 */
public class ChatGroupTagDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.chatgroup.tag";
    public static final String TABLE_NAME = "chatgroup_tag";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"chat_group_id", "chatgroup_tag"};

    public static final String[] ALL_COLUMNS = {"_id", "jid", "chat_group_id", "chatgroup_tag"};

    public ChatGroupTagDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "jid TEXT",
            "chat_group_id TEXT",
            "chatgroup_tag TEXT"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
