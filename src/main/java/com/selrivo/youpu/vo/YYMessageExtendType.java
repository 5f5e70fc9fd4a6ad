/*
 * Maps custom chat message kinds to int codes 513 to 520. The two constructors read the
 * "customType" integer from the JSON text of a message or recent chat, while matchType turns a
 * keyword into the same codes. A default constructor and setters let callers fill type and typeId
 * directly.
 */
package com.selrivo.youpu.vo;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.log.YYIMLogger;

import org.json.JSONObject;

public class YYMessageExtendType {
    /**
     * These codes are the values matchType returns and the ones expected in "customType".
     */
    public static final int CUSTOM_CONTENT_HONOR = 513;
    public static final int CUSTOM_CONTENT_UNHONOR = 514;
    public static final int CUSTOM_CONTENT_HAVEFUN = 515;
    /**
     * 学习
     */
    public static final int CUSTOM_CONTENT_LEARN = 516;
    /**
     * 顺风车
     */
    public static final int CUSTOM_CONTENT_CARSHARE = 517;
    /**
     * 投票
     */
    public static final int CUSTOM_CONTENT_VOTE = 518;
    /**
     * 挑战
     */
    public static final int CUSTOM_CONTENT_CHALLENGE = 519;
    /**
     * 会议
     */
    public static final int CUSTOM_CONTENT_MEETING = 520;
    private static final String TAG = YYMessageExtendType.class.getSimpleName();
    /**
     * Only filled through setTypeId; neither JSON constructor reads it.
     */
    private String typeId;
    private int    type;

    public YYMessageExtendType() {

    }

    /**
     * Any exception, such as text that isn't JSON or lacks an int "customType", is logged and
     * leaves type at 0.
     */
    public YYMessageExtendType(YYMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getMessage());
            type = jsonObject.getInt("customType");
        } catch (Exception e) {
            YYIMLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Same parsing as the message constructor, applied to the recent chat's message text.
     */
    public YYMessageExtendType(YYRecentChat chat) {
        try {
            JSONObject jsonObject = new JSONObject(chat.getMessage());
            type = jsonObject.getInt("customType");
        } catch (Exception e) {
            YYIMLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Matching is exact and case-sensitive, e.g. "team_honor" gives 513 while "learn" gives 0
     * because only "Learn" matches. Unknown keywords return 0; str must not be null, since
     * str.equals is called on it.
     */
    public static int matchType(String str) {
        int result = 0;
        if (str.equals("honor") || str.equals("team_honor")) {
            result = CUSTOM_CONTENT_HONOR;
        } else if (str.equals("unhonor") || str.equals("team_unhonor")) {
            result = CUSTOM_CONTENT_UNHONOR;
        } else if (str.equals("haveFun")) {
            result = CUSTOM_CONTENT_HAVEFUN;
        } else if (str.equals("vote")) {
            result = CUSTOM_CONTENT_VOTE;
        } else if (str.equals("Learn")) {
            result = CUSTOM_CONTENT_LEARN;
        } else if (str.equals("carShare")) {
            result = CUSTOM_CONTENT_CARSHARE;
        } else if (str.equals("challenge")) {
            result = CUSTOM_CONTENT_CHALLENGE;
        } else if (str.equals("meeting")) {
            result = CUSTOM_CONTENT_MEETING;
        }
        return result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
