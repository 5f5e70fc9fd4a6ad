package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * A file or folder of the cloud disk, as the cloud file table keeps it.
 */
public class YYCloudFile implements Serializable {

    public static final String UUID = "uuid";
    public static final String ISDIR = "isdir";
    public static final String CREATOR = "creator";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String PARENTDIRID = "parentdirid";
    public static final String DOWNLOADCOUNTS = "downloadcounts";
    public static final String SIZE = "size";
    public static final String MODIFY_DATE = "modify_date";
    public static final String PARENT_OWNER = "parent_owner";
    public static final String CREATORDATE = "creatordate";
    public static final String LOCAL_PATH = "local_path";

    private String uuid;
    private String isDir;
    private String creator;
    private String name;
    private String id;
    private String parentDirId;
    private String downloadCounts;
    private String size;
    private String modifyDate;
    private String parentOwner;
    private String creatorDate;
    private String localPath;

    public YYCloudFile(Cursor cursor) {
        uuid = YMDbUtil.getString(cursor, UUID);
        isDir = YMDbUtil.getString(cursor, ISDIR);
        creator = YMDbUtil.getString(cursor, CREATOR);
        name = YMDbUtil.getString(cursor, NAME);
        id = YMDbUtil.getString(cursor, ID);
        parentDirId = YMDbUtil.getString(cursor, PARENTDIRID);
        downloadCounts = YMDbUtil.getString(cursor, DOWNLOADCOUNTS);
        size = YMDbUtil.getString(cursor, SIZE);
        modifyDate = YMDbUtil.getString(cursor, MODIFY_DATE);
        parentOwner = YMDbUtil.getString(cursor, PARENT_OWNER);
        creatorDate = YMDbUtil.getString(cursor, CREATORDATE);
        localPath = YMDbUtil.getString(cursor, LOCAL_PATH);
    }

    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put(UUID, uuid);
        values.put(ISDIR, isDir);
        values.put(CREATOR, creator);
        values.put(NAME, name);
        values.put(ID, id);
        values.put(PARENTDIRID, parentDirId);
        values.put(DOWNLOADCOUNTS, downloadCounts);
        values.put(SIZE, size);
        values.put(MODIFY_DATE, modifyDate);
        values.put(PARENT_OWNER, parentOwner);
        values.put(CREATORDATE, creatorDate);
        values.put(LOCAL_PATH, localPath);
        return values;
    }

    public String getId() {
        return id;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public String getParentOwner() {
        return parentOwner;
    }
}
