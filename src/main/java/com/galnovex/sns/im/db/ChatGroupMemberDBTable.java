package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Members of chat groups as the user "user_id" knows them (table "member").
 */
public class ChatGroupMemberDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.Member";
    public static final String TABLE_NAME = "member";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"user_id", "id", "chat_group_id"};

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "id", "name", "photo", "chat_group_id", "affiliation", "banned_black_list", "banned_white_list", "JOIN_DATE", "assign_admin_time"};

    public static final String JOIN_USER = "member_join_user";
    public static final Uri CONTENT_JOIN_URI = uri(AUTHORITY, JOIN_USER);

    /** Members with their users' cards: member.id = user.jid. */
    public static final String[] ALL_JOIN_COLUMNS = {
            tableColumn("_id"), tableColumn("user_id"), tableColumn("id"), tableColumn("name"), tableColumn("photo"),
            tableColumn("chat_group_id"), tableColumn("affiliation"), tableColumn("banned_black_list"),
            tableColumn("banned_white_list"), tableColumn("JOIN_DATE"), tableColumn("assign_admin_time"),
            UserDBTable.tableColumn("fn"), UserDBTable.tableColumn("avatar"), UserDBTable.tableColumn("jid")};

    public ChatGroupMemberDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_id TEXT",
            "id TEXT",
            "name TEXT",
            "photo TEXT",
            "chat_group_id TEXT",
            "affiliation TEXT",
            "banned_black_list INTEGER",
            "banned_white_list INTEGER",
            "JOIN_DATE INTEGER",
            "assign_admin_time INTEGER"}, REQUIRED_COLUMNS);
        addJoin(JOIN_USER, TABLE_NAME + " left join " + UserDBTable.TABLE_NAME + " on "
                + tableColumn("id") + " = " + UserDBTable.tableColumn("jid"));
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
