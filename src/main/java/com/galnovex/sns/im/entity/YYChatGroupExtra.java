/*
 * Holds one user's per-group chat settings: pinned to top, the disturb flag, showing member names,
 * and collecting messages to the assistant. An instance is built in one of two ways: from defaults
 * for the current session user through the chatId constructor, or from a database row through the
 * Cursor constructor. toContentValues turns it back into a row. Ids pass through
 * JUMPHelper.getBareId when read and JUMPHelper.getFullId when written, so the fields hold bare
 * ids while the columns hold the full form. Each setting is an int compared against SETTING_ON and
 * SETTING_OFF.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * MUC 群 信息扩展
 */
public class YYChatGroupExtra extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 2285416146962621252L;

    /**
     * Column keys shared by the Cursor constructor and toContentValues, so renaming one changes
     * both the read key and the write key, and each must match the table.
     */
    public static final String USER_ID = "user_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TOP = "chat_top";
    public static final String CHAT_DISTURB = "chat_disturb";
    public static final String SHOW_MEMBER_NAME = "show_member_name";
    public static final String COLLECT_TO_ASSISTANT = "collect_to_assistant";
    /**
     * Int values used for every setting flag; the chatId constructor builds its defaults from
     * them.
     */
    public static int SETTING_ON = 1;
    public static int SETTING_OFF = 0;

    /**
     * 用户Id
     */
    private String userId;
    /**
     * 群组Id
     */
    private String chatId;
    /**
     * 是否在聊天窗口置顶
     */
    private int chatTop;
    /**
     * 是否消息提示
     */
    private int chatDisturb;
    /**
     * 是否显示群成员名称
     */
    private int showMemberName;
    /**
     * 是否消息收藏到"暂存"
     */
    private int collectToAssistant;

    public YYChatGroupExtra() {
    }

    /**
     * Defaults are not pinned, disturb off, member names shown and not collected to the assistant;
     * the user id is taken from YYIMSessionManager, so a session user must exist when this runs.
     */
    public YYChatGroupExtra(String chatId) {
        this.setUserId(YYIMSessionManager.getInstance().getUserId());
        this.setChatId(chatId);
        this.setChatTop(SETTING_OFF);
        this.setChatDisturb(SETTING_OFF);
        this.setShowMemberName(SETTING_ON);
        this.setCollectToAssistant(SETTING_OFF);
    }

    /**
     * The cursor must already sit on a row that has all six columns; each value is read by column
     * name through YMDbUtil, and the ids are reduced to bare form.
     */
    public YYChatGroupExtra(Cursor cursor) {
        this.setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID)));
        this.setChatId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_ID)));
        this.setChatTop(YMDbUtil.getInt(cursor, CHAT_TOP));
        this.setChatDisturb(YMDbUtil.getInt(cursor, CHAT_DISTURB));
        this.setShowMemberName(YMDbUtil.getInt(cursor, SHOW_MEMBER_NAME));
        this.setCollectToAssistant(YMDbUtil.getInt(cursor, COLLECT_TO_ASSISTANT));
    }

    /**
     * Writes only the six named columns and no _ID, so which row is inserted or updated is decided
     * by the caller's query.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
        values.put(CHAT_ID, JUMPHelper.getFullId(getChatId()));
        values.put(CHAT_DISTURB, getChatDisturb());
        values.put(CHAT_TOP, getChatTop());
        values.put(SHOW_MEMBER_NAME, getShowMemberName());
        values.put(COLLECT_TO_ASSISTANT, getCollectToAssistant());
        return values;
    }

    public int getCollectToAssistant() {
        return collectToAssistant;
    }

    public void setCollectToAssistant(int collectToAssistant) {
        this.collectToAssistant = collectToAssistant;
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

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }

    @Override
    public String toString() {
        // collectToAssistant is not printed here, although equals and hashCode use it.
        return "YYChatGroupExtra{" +
                "userId='" + userId + '\'' +
                ", chatId='" + chatId + '\'' +
                ", chatTop=" + chatTop +
                ", chatDisturb=" + chatDisturb +
                ", showMemberName=" + showMemberName +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYChatGroupExtra)) return false;
        // BaseEntity's equality must hold first; then all four int flags and both ids must match,
        // and the ids are compared null-safely.
        if (!super.equals(o)) return false;

        YYChatGroupExtra that = (YYChatGroupExtra) o;

        if (getChatTop() != that.getChatTop()) return false;
        if (getChatDisturb() != that.getChatDisturb()) return false;
        if (getShowMemberName() != that.getShowMemberName()) return false;
        if (getCollectToAssistant() != that.getCollectToAssistant()) return false;
        if (getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null)
            return false;
        return getChatId() != null ? getChatId().equals(that.getChatId()) : that.getChatId() == null;
    }

    @Override
    public int hashCode() {
        // Starts from BaseEntity's hash and folds in the same six fields that equals compares,
        // with the usual factor 31, so equal objects hash equally.
        int result = super.hashCode();
        result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
        result = 31 * result + (getChatId() != null ? getChatId().hashCode() : 0);
        result = 31 * result + getChatTop();
        result = 31 * result + getChatDisturb();
        result = 31 * result + getShowMemberName();
        result = 31 * result + getCollectToAssistant();
        return result;
    }
}
