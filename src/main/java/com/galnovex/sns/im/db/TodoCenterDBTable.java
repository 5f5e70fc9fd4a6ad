package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * Items of the to-do centre (table "todo_center").
 */
public class TodoCenterDBTable extends SimpleDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.todocenter";
    public static final String TABLE_NAME = "todo_center";
    public static final Uri CONTENT_URI = uri(AUTHORITY, TABLE_NAME);

    public static final String[] REQUIRED_COLUMNS = {"todo_id"};

    public static final String[] ALL_COLUMNS = {"_id", "todo_id", "appIconUrl", "appId", "appName", "businessKey", "content", "createTime", "deadline", "doneStatus", "url", "memId", "originMemId", "joinGroup", "joinSpace", "qzId", "title", "typeName", "updateTime", "innerType", "userId", "businessData", "readStatus"};

    public TodoCenterDBTable() {
        super(AUTHORITY, TABLE_NAME, new String[]{
            "todo_id INTEGER",
            "appIconUrl TEXT",
            "appId TEXT",
            "appName TEXT",
            "businessKey TEXT",
            "content TEXT",
            "createTime INTEGER",
            "deadline INTEGER",
            "doneStatus INTEGER",
            "url TEXT",
            "memId TEXT",
            "originMemId TEXT",
            "joinGroup TEXT",
            "joinSpace TEXT",
            "qzId TEXT",
            "title TEXT",
            "typeName TEXT",
            "updateTime INTEGER",
            "innerType INTEGER",
            "userId TEXT",
            "businessData TEXT",
            "readStatus INTEGER"}, REQUIRED_COLUMNS);
    }

    /** The column with its table's name, for queries over joined tables. */
    public static String tableColumn(String column) {
        return TABLE_NAME + "." + column;
    }
}
