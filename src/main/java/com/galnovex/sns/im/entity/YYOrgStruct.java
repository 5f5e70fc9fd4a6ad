package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * A node of the organisation tree: a department or a user under its parent department.
 */
public class YYOrgStruct implements Serializable {

    public static final String[] REQUIRED_COLUMNS = {"id", "user_id"};

    public static final String[] ALL_COLUMNS = {"user_id", "id", "pid", "is_user", "name", "pinyin", "order_num"};

    private String userId;
    private String id;
    private String pid;
    private boolean isUser;
    private String name;
    private String pinyin;
    private int orderNum;

    public YYOrgStruct(Cursor cursor) {
        userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "user_id"));
        id = YMDbUtil.getString(cursor, "id");
        pid = YMDbUtil.getString(cursor, "pid");
        isUser = Boolean.parseBoolean(YMDbUtil.getString(cursor, "is_user"));
        name = YMDbUtil.getString(cursor, "name");
        pinyin = YMDbUtil.getString(cursor, "pinyin");
        orderNum = YMDbUtil.getInt(cursor, "order_num");
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", JUMPHelper.getFullId(userId != null ? userId : YYIMSessionManager.getInstance().getUserId()));
        values.put("id", id);
        values.put("pid", pid);
        values.put("is_user", String.valueOf(isUser));
        values.put("name", name);
        values.put("pinyin", pinyin);
        values.put("order_num", orderNum);
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public boolean isUser() {
        return isUser;
    }

    public String getName() {
        return name;
    }
}
