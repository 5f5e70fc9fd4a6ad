package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Users' cards (table "users", as the banned lists' joins name it).
 */
public class UserDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.user";
    public static final String TABLE_NAME = "users";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"jid"};

    public static final String[] ALL_COLUMNS = {"_id", "jid", "fn", "avatar", "email", "phone", "telphone", "gender", "title", "org_id", "org_name", "org_unit", "address", "desc", "job_num", "date", "mobile_visiable", "is_admin"};

    public static final String JOIN_GROUP_ALL = "user_join_member_join_group";
    public static final Uri CONTENT_JOIN_GROUP_ALL_URI = uri(AUTHORITY, JOIN_GROUP_ALL);

    /**
     * The groups of the users found, under the group table's own column names (YYChatGroup reads
     * them), with the user's and the membership's columns under prefixed names.
     */
    public static final String[] USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS = groupColumns();

    private static String[] groupColumns() {
        String[] group = ChatGroupDBTable.ALL_COLUMNS;
        String[] all = new String[group.length + 4];
        for (int i = 0; i < group.length; i++) {
            all[i] = ChatGroupDBTable.tableColumn(group[i]) + " as " + group[i];
        }
        all[group.length] = tableColumn("jid") + " as user_jid";
        all[group.length + 1] = tableColumn("fn") + " as user_fn";
        all[group.length + 2] = tableColumn("avatar") + " as user_avatar";
        all[group.length + 3] = ChatGroupMemberDBTable.tableColumn("affiliation") + " as member_affiliation";
        return all;
    }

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
