package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * The transfer state of a file, by its id and MD5.
 */
public class YYFileHttpEntity implements Serializable {

    private String uuid;
    private String md5;
    private int state;

    public YYFileHttpEntity(Cursor cursor) {
        uuid = YMDbUtil.getString(cursor, "ID");
        md5 = YMDbUtil.getString(cursor, "MD5");
        state = YMDbUtil.getInt(cursor, "STATE");
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ID", uuid);
        values.put("MD5", md5);
        values.put("STATE", state);
        return values;
    }

    public String getUuid() {
        return uuid;
    }
}
