package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * A file sent or received in a chat, as the files table keeps it.
 */
public class YYFile implements Serializable {

    private String name;
    private String filePath;
    private String fileUrl;
    private long fileSize;
    private String fileExtension;
    private String oppositeJid;
    private int direction;
    private long date;

    public YYFile(Cursor cursor) {
        name = YMDbUtil.getString(cursor, "file_name");
        filePath = YMDbUtil.getString(cursor, "file_path");
        fileUrl = YMDbUtil.getString(cursor, "file_url");
        fileSize = YMDbUtil.getLong(cursor, "file_size");
        fileExtension = YMDbUtil.getString(cursor, "file_extension");
        oppositeJid = YMDbUtil.getString(cursor, "opposite_jid");
        direction = YMDbUtil.getInt(cursor, "direction");
        date = YMDbUtil.getLong(cursor, "date");
    }

    /** The file of a file message. */
    public YYFile(YYMessage message) {
        YYMessageContent content = message.getChatContent();
        name = content.getFileName();
        filePath = message.getRes_local();
        fileUrl = content.getAttachId();
        fileSize = content.getFileSize();
        fileExtension = content.getFileExtension();
        oppositeJid = JUMPHelper.getFullId(message.getDirection() == YYMessage.DIRECTION_SEND ? message.getToId() : message.getFromId());
        direction = message.getDirection();
        date = message.getDate() == null ? System.currentTimeMillis() : message.getDate();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("file_name", name);
        values.put("file_path", filePath);
        values.put("file_url", fileUrl);
        values.put("file_size", fileSize);
        values.put("file_extension", fileExtension);
        values.put("jid", YYIMSessionManager.getInstance().isAnonymous() ? "anonymousUserId/ANONYMOUS"
                : JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        values.put("opposite_jid", oppositeJid);
        values.put("direction", direction);
        values.put("date", date);
        return values;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
