package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Organisation tree: departments and their users (table "org_struct").
 */
public class OrgStructDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.Struct";
    public static final String TABLE_NAME = "org_struct";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"id"};

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "id", "pid", "is_user", "name", "pinyin", "order_num"};

    public OrgStructDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "user_id TEXT",
            "id TEXT",
            "pid TEXT",
            "is_user TEXT",
            "name TEXT",
            "pinyin TEXT",
            "order_num INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
