package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Friend requests (table "roster_invite").
 */
public class RosterInviteDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.RosterInvite";
    public static final String TABLE_NAME = "roster_invite";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"user_jid", "jid"};

    public static final String[] ALL_COLUMNS = {"_id", "user_jid", "jid", "message", "state", "date"};

    public RosterInviteDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_jid TEXT",
            "jid TEXT",
            "message TEXT",
            "state INTEGER",
            "date INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
