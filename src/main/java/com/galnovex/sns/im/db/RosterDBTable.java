package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Friends of the user "user_jid" (table "roster").
 */
public class RosterDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.Roster";
    public static final String TABLE_NAME = "roster";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"user_jid", "jid"};

    public static final String[] ALL_COLUMNS = {"_id", "user_jid", "jid", "alias", "subscription", "ask", "groups", "state", "dev_type", "ts", "android_state", "ios_state", "web_state", "desk_state"};

    public RosterDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_jid TEXT",
            "jid TEXT",
            "alias TEXT",
            "subscription INTEGER",
            "ask TEXT",
            "groups TEXT",
            "state INTEGER",
            "dev_type INTEGER",
            "ts INTEGER",
            "android_state INTEGER",
            "ios_state INTEGER",
            "web_state INTEGER",
            "desk_state INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
