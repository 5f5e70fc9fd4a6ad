package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Public accounts (table "pubaccount").
 */
public class PubAccountDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.PubAccount";
    public static final String TABLE_NAME = "pubaccount";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"account_id"};

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "account_id", "name", "photo", "TYPE", "agroup", "PUBACCOUNT_NAME_PINYIN", "messageModel", "menu_info", "menu_ts", "businessId", "ts"};

    public PubAccountDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_id TEXT",
            "account_id TEXT",
            "name TEXT",
            "photo TEXT",
            "TYPE INTEGER",
            "agroup TEXT",
            "PUBACCOUNT_NAME_PINYIN TEXT",
            "messageModel INTEGER",
            "menu_info TEXT",
            "menu_ts INTEGER",
            "businessId TEXT",
            "ts INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
