package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Users' cards (table "user").
 */
public class UserDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.user";
    public static final String TABLE_NAME = "user";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"jid"};

    public static final String[] ALL_COLUMNS = {"_id", "jid", "fn", "avatar", "email", "phone", "telphone", "gender", "title", "org_id", "org_name", "org_unit", "address", "desc", "job_num", "date", "mobile_visiable", "is_admin"};

    public static final String JOIN_GROUP_ALL = "user_join_member_join_group";
    public static final Uri CONTENT_JOIN_GROUP_ALL_URI = uri(AUTHORITY, JOIN_GROUP_ALL);

    /** Users with their membership rows and groups: user.jid = member.id, member.chat_group_id = group.chat_group_id. */
    public static final String[] USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS = {
            tableColumn("jid"), tableColumn("fn"), tableColumn("avatar"), tableColumn("email"), tableColumn("phone"),
            tableColumn("org_name"), tableColumn("org_unit"),
            ChatGroupMemberDBTable.tableColumn("chat_group_id"), ChatGroupMemberDBTable.tableColumn("affiliation"),
            ChatGroupDBTable.tableColumn("chat_group_name"), ChatGroupDBTable.tableColumn("chat_group_type"),
            ChatGroupDBTable.tableColumn("AVATAR"), ChatGroupDBTable.tableColumn("MEMBER_COUNT")};

    public UserDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "jid TEXT",
            "fn TEXT",
            "avatar TEXT",
            "email TEXT",
            "phone TEXT",
            "telphone TEXT",
            "gender TEXT",
            "title TEXT",
            "org_id TEXT",
            "org_name TEXT",
            "org_unit TEXT",
            "address TEXT",
            "desc TEXT",
            "job_num TEXT",
            "date INTEGER",
            "mobile_visiable TEXT",
            "is_admin TEXT"}, REQUIRED_COLUMNS);
        addJoin(JOIN_GROUP_ALL, TABLE_NAME + " join " + ChatGroupMemberDBTable.TABLE_NAME + " on "
                + tableColumn("jid") + " = " + ChatGroupMemberDBTable.tableColumn("id")
                + " join " + ChatGroupDBTable.TABLE_NAME + " on "
                + ChatGroupMemberDBTable.tableColumn("chat_group_id") + " = " + ChatGroupDBTable.tableColumn("chat_group_id")
                + " and " + ChatGroupMemberDBTable.tableColumn("user_id") + " = " + ChatGroupDBTable.tableColumn("jid"));
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
