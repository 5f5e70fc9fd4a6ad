/*
 * Holds one user's per-chat settings, the top flag and the disturb flag, and converts them to and
 * from rows of a database table. Reading a Cursor reduces both ids to bare form with
 * JUMPHelper.getBareId, and toContentValues expands them again with getFullId, so stored ids are
 * in full form and in-memory ids in bare form. The chatId constructor ties a new entry to the
 * current session user with both flags off. equals and hashCode cover the superclass state and all
 * four fields.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 会话扩展实体
 */
public class YYChatExtra extends BaseEntity implements BaseColumns {

    /**
     * 数据库表字段
     **/
    public static final String USER_ID = "user_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TOP = "chat_top";
    public static final String CHAT_DISTURB = "chat_disturb";
    private static final long serialVersionUID = -1152992582130816898L;
    /**
     * Flag values held in chatTop and chatDisturb; the chatId constructor starts both at
     * SETTING_OFF (0).
     */
    public static int SETTING_ON = 1;
    public static int SETTING_OFF = 0;
    private String userId;
    /**
     * 聊天ID
     */
    private String chatId;
    /**
     * 是否置顶
     */
    private int chatTop;
    /**
     * 是否消息免打扰
     */
    private int chatDisturb;

    public YYChatExtra() {
    }

    /**
     * The user id is read from the session manager once, here, so a later change of session user
     * does not update this object.
     */
    public YYChatExtra(String chatId) {
        this.setUserId(YYIMSessionManager.getInstance().getUserId());
        this.setChatId(chatId);
        this.setChatTop(SETTING_OFF);
        this.setChatDisturb(SETTING_OFF);
    }

    /**
     * Inverse of toContentValues: columns are read by name, and the stored full-form ids are
     * reduced to bare ids.
     */
    public YYChatExtra(Cursor cursor) {
        this.setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID)));
        this.setChatId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_ID)));
        this.setChatTop(YMDbUtil.getInt(cursor, CHAT_TOP));
        this.setChatDisturb(YMDbUtil.getInt(cursor, CHAT_DISTURB));
    }

    /**
     * Builds a row keyed by the column constants, expanding the ids to full form; the Cursor
     * constructor reverses this.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
        values.put(CHAT_ID, JUMPHelper.getFullId(getChatId()));
        values.put(CHAT_DISTURB, getChatDisturb());
        values.put(CHAT_TOP, getChatTop());
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatTop() {
        return chatTop;
    }

    public void setChatTop(int chatTop) {
        this.chatTop = chatTop;
    }

    public int getChatDisturb() {
        return chatDisturb;
    }

    public void setChatDisturb(int chatDisturb) {
        this.chatDisturb = chatDisturb;
    }

    @Override
    public String toString() {
        return "YYChatExtra{" +
                "userId='" + userId + '\'' +
                ", chatId='" + chatId + '\'' +
                ", chatTop=" + chatTop +
                ", chatDisturb=" + chatDisturb +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof YYChatExtra)) {
            return false;
        }
        // Superclass state must also match, so two objects with equal fields here but different
        // BaseEntity state are unequal.
        if (!super.equals(other)) {
            return false;
        }
        final YYChatExtra that = (YYChatExtra) other;
        if (this.getChatTop() != that.getChatTop()) {
            return false;
        }
        if (this.getChatDisturb() != that.getChatDisturb()) {
            return false;
        }
        // Null-safe comparison: two null user ids count as equal, and the same rule applies to
        // chatId below.
        if (this.getUserId() != null ? !this.getUserId().equals(that.getUserId()) : that.getUserId() != null) {
            return false;
        }
        return !(this.getChatId() != null ? !this.getChatId().equals(that.getChatId()) : that.getChatId() != null);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash to stay consistent with equals, which also checks
        // super.equals; each field is folded in with the multiplier 31, and null ids add 0.
        int result = super.hashCode();
        result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
        result = 31 * result + (getChatId() != null ? getChatId().hashCode() : 0);
        result = 31 * result + getChatTop();
        result = 31 * result + getChatDisturb();
        return result;
    }
}
