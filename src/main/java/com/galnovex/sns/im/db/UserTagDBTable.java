package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Tags of users (table "user_tag").
 */
public class UserTagDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.user.tag";
    public static final String TABLE_NAME = "user_tag";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"jid", "user_tag"};

    public static final String[] ALL_COLUMNS = {"_id", "jid", "user_tag"};

    public UserTagDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "jid TEXT",
            "user_tag TEXT"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
