package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Tags of friends (table "roster_tag").
 */
public class RosterTagDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.roster.tag";
    public static final String TABLE_NAME = "roster_tag";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"jid", "roster_tag"};

    public static final String[] ALL_COLUMNS = {"_id", "user_jid", "jid", "roster_tag"};

    public RosterTagDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_jid TEXT",
            "jid TEXT",
            "roster_tag TEXT"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
