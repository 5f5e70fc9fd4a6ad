package com.galnovex.sns.im.entity.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * Name and icon of an app that sends messages, by its key.
 */
public class YYMessageAppExtra implements Serializable {

    private String appName;
    private String appIcon;
    private String appkey;
    private long ts;

    public YYMessageAppExtra(String appName, String appIcon, String appkey) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.appkey = appkey;
        this.ts = System.currentTimeMillis();
    }

    public YYMessageAppExtra(Cursor cursor) {
        appName = YMDbUtil.getString(cursor, "appName");
        appIcon = YMDbUtil.getString(cursor, "appIcon");
        appkey = YMDbUtil.getString(cursor, "appKey");
        ts = YMDbUtil.getLong(cursor, "ts");
    }

    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put("userId", YYIMSessionManager.getInstance().getFullUserId());
        values.put("appName", appName);
        values.put("appIcon", appIcon);
        values.put("appKey", appkey);
        values.put("ts", ts);
        return values;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppkey() {
        return appkey;
    }

    public long getTs() {
        return ts;
    }
}
