package com.galnovex.sns.im.entity.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * One message inside a combined (forwarded) message; kept with the pid of the message that
 * carries it.
 */
public class YYCombineMessage implements Serializable {

    private String id;
    private String pid;
    /** The sender. */
    private String from;
    /** The chat the message came from. */
    private String oppId;
    private String content;
    private int contentType;
    private long dateline;
    private String resPath;
    private String thumPath;

    public YYCombineMessage() {
    }

    public YYCombineMessage(Cursor cursor) {
        this.id = YMDbUtil.getString(cursor, "id");
        this.pid = YMDbUtil.getString(cursor, "pid");
        this.from = YMDbUtil.getString(cursor, "from_id");
        this.oppId = YMDbUtil.getString(cursor, "oppid");
        this.content = YMDbUtil.getString(cursor, "content");
        this.contentType = YMDbUtil.getInt(cursor, "content_type");
        this.dateline = YMDbUtil.getLong(cursor, "dateline");
        this.resPath = YMDbUtil.getString(cursor, "res_path");
        this.thumPath = YMDbUtil.getString(cursor, "thumb_path");
    }

    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("pid", pid);
        values.put("user_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        values.put("from_id", from);
        values.put("oppid", oppId);
        values.put("content", content);
        values.put("content_type", contentType);
        values.put("dateline", dateline);
        values.put("res_path", resPath);
        values.put("thumb_path", thumPath);
        return values;
    }

    /** The content of this message, parsed from its text. */
    @JSONField(serialize = false)
    public YYMessageContent getMessageContent() {
        return YYMessageContent.parseMessage(content, contentType);
    }

    @JSONField(serialize = false)
    public YYUser getUser() {
        return YYIMChatManager.getInstance().queryUser(from);
    }

    @JSONField(serialize = false)
    public YYChatGroup getYyChatGroup() {
        return YYIMChatManager.getInstance().getChatGroupById(oppId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getThumPath() {
        return thumPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }
}
