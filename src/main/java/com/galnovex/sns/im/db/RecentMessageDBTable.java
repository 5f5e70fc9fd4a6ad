package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * The conversation list: one row a chat with its last message and unread count (table "recent_chat").
 */
public class RecentMessageDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.recentChats";
    public static final String TABLE_NAME = "recent_chat";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"self_id", "group_chat_id"};

    public static final String[] ALL_COLUMNS = {"_id", "self_id", "group_chat_id", "opposite_id", "direction", "message", "status", "specific_status", "type", "chat_type", "date", "revoke_user_id", "ISAT", "pid", "CUSTOM_CONTENT_TYPE", "SESSION_VERSION", "app_key", "is_top", "is_nodistub", "is_collect_to_assistant", "newmsg_count", "last_readed_session_version", "LAST_AT_SESSION_VERSION", "AT_COUNT", "extend"};

    public static final String JOIN_RECENTCHAT = "recent_chat_join_pubaccount";
    public static final String JOIN_ALL = "recent_chat_join_all";
    /** Recent chats with their public accounts. */
    public static final Uri CONTENT_JOIN_RECENTCHAT_URI = uri(AUTHORITY, JOIN_RECENTCHAT);
    /** Recent chats with their users, groups and public accounts. */
    public static final Uri CONTENT_JOIN_ALL_URI = uri(AUTHORITY, JOIN_ALL);

    public static final String[] LEFT_JOIN_PUBACCOUNT_COLUMNS = prefixed(ALL_COLUMNS, new String[]{
            PubAccountDBTable.tableColumn("agroup")});

    public static final String[] RECENT_CHAT_JOIN_All_COLUMNS = prefixed(ALL_COLUMNS, new String[]{
            PubAccountDBTable.tableColumn("agroup"), PubAccountDBTable.tableColumn("name") + " as pub_name",
            PubAccountDBTable.tableColumn("photo") + " as pub_photo",
            UserDBTable.tableColumn("fn") + " as user_fn", UserDBTable.tableColumn("avatar") + " as user_avatar",
            ChatGroupDBTable.tableColumn("chat_group_name") + " as group_name",
            ChatGroupDBTable.tableColumn("AVATAR") + " as group_avatar"});

    private static String[] prefixed(String[] own, String[] more) {
        String[] all = new String[own.length + more.length];
        for (int i = 0; i < own.length; i++) {
            all[i] = tableColumn(own[i]) + " as " + own[i];
        }
        System.arraycopy(more, 0, all, own.length, more.length);
        return all;
    }

    public RecentMessageDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "self_id TEXT",
            "group_chat_id TEXT",
            "opposite_id TEXT",
            "direction INTEGER",
            "message TEXT",
            "status INTEGER",
            "specific_status INTEGER",
            "type INTEGER",
            "chat_type TEXT",
            "date INTEGER",
            "revoke_user_id TEXT",
            "ISAT INTEGER",
            "pid TEXT",
            "CUSTOM_CONTENT_TYPE INTEGER",
            "SESSION_VERSION INTEGER",
            "app_key TEXT",
            "is_top INTEGER",
            "is_nodistub INTEGER",
            "is_collect_to_assistant INTEGER",
            "newmsg_count INTEGER",
            "last_readed_session_version INTEGER",
            "LAST_AT_SESSION_VERSION INTEGER",
            "AT_COUNT INTEGER",
            "extend TEXT"}, REQUIRED_COLUMNS);
        String pub = " left join " + PubAccountDBTable.TABLE_NAME + " on "
                + tableColumn("group_chat_id") + " = " + PubAccountDBTable.tableColumn("account_id")
                + " and " + tableColumn("chat_type") + " = 'pubaccountchat'";
        addJoin(JOIN_RECENTCHAT, TABLE_NAME + pub);
        addJoin(JOIN_ALL, TABLE_NAME + pub
                + " left join " + UserDBTable.TABLE_NAME + " on " + tableColumn("group_chat_id") + " = "
                + UserDBTable.tableColumn("jid") + " and " + tableColumn("chat_type") + " = 'chat'"
                + " left join " + ChatGroupDBTable.TABLE_NAME + " on " + tableColumn("group_chat_id") + " = "
                + ChatGroupDBTable.tableColumn("chat_group_id") + " and " + tableColumn("self_id") + " = "
                + ChatGroupDBTable.tableColumn("jid"));
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
