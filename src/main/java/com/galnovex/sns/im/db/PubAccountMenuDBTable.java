package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Menus of public accounts (table "pubaccount_menu").
 */
public class PubAccountMenuDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.pubaccount.menu";
    public static final String TABLE_NAME = "pubaccount_menu";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"account_id"};

    public static final String[] ALL_COLUMNS = {"_id", "account_id", "menu_info", "menu_ts"};

    public PubAccountMenuDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "account_id TEXT",
            "menu_info TEXT",
            "menu_ts INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
