package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Tags of public accounts (table "pubaccount_tag").
 */
public class PubAccountTagDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.pubaccount.tag";
    public static final String TABLE_NAME = "pubaccount_tag";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"account_id", "pubaccount_tag"};

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "account_id", "pubaccount_tag"};

    public PubAccountTagDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_id TEXT",
            "account_id TEXT",
            "pubaccount_tag TEXT"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
