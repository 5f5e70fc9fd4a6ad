/*
 * Carries the content of an audio/video conference message and maps it to and from a database row,
 * using the string constants as column keys. ContentEntity holds the fields. Its Cursor
 * constructor and toContenValues mirror each other, so ids are bare in memory and written in full
 * form. The boolean reservation flag is stored as the text "true"/"false", and the reservation
 * state is stored as its State ordinal. The outer wrapper holds one ContentEntity and, when it is
 * set, looks up the user named by the entity's operator. buildState turns a message type string
 * into a State value.
 */
package com.galnovex.sns.im.entity.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * 音视频公众号信息实体
 */
public class YYVoipPubAccountContent implements Serializable{
    /**
     * 音视频消息类型
     */
    public static final String TYPE = "type";

    /**
     * 音视频消息内容
     */
    public static final String TOPIC = "topic";
    /**
     * 群聊天id
     */
    public static final String CHATGROUP_ID = "chatgroup_id";

    /**
     * 发起人id
     */
    public static final String USERID = "userId";

    /**
     * Column key for the channel id, read by the Cursor constructor and written by toContenValues.
     */
    public static final String CHANNEL_ID = "channel_id";

    /**
     * 消息接收的时间
     */
    public static final String MESSAGE_DATE = "message_date";

    /**
     * 消息类型
     */
    public static final String MESSAGE_TYPE = "message_type";

    /**
     * 创建时间
     */
    public static final String CREATE_TIME = "create_time";

    /**
     * 创建者
     */
    public static final String CREATOR = "CREATOR";

    /**
     * 操作人
     */
    public static final String OPERATOR = "operator";

    /**
     * 是否是预定会议
     */
    public static final String RESERVATION = "reservation";

    /**
     * 预定会议状态
     */
    public static final String RESERVATION_STATE = "reservation_state";

    /**
     * 会议时间
     */
    public static final String PLAN_BEGIN_TIME = "plan_begin_time";

    /**
     * 直播会议
     */
    public static final String CONFERENCE_TYPE_LIVE = "live";

    /**
     * 会议
     */
    public static final String CONFERENCE_TYPE_CONFERENCE = "conference";

    /**
     * 群视频会议
     */
    public static final String CONFERENCE_TYPE_GROUPVIDEO = "groupChat";

    /**
     * 会议类型
     */
    public static final String CONFERENCE_TYPE = "conference_type";

    /**
     * 创建预订会议
     */
    public static final String TYPE_RESERVATION = "reservation";

    /**
     * 修改预订会议
     */
    public static final String TYPE_RESERVATION_EDIT = "reservationEdit";

    /**
     * 取消预订会议
     */
    public static final String TYPE_CANCEL_RESERVATION = "cancelReservation";

    /**
     * 重邀预会议
     */
    public static final String TYPE_RESERVATION_INVITE = "reservationInvite";

    /**
     * 开始预会中
     */
    public static final String TYPE_RESERVATION_READY = "reservationReady";

    /**
     * 预会中重邀
     */
    public static final String TYPE_RESERVATION_KICK = "reservationKick";

    /**
     * 创建
     */
    public static final String TYPE_CREATE = "create";

    /**
     * 邀请
     */
    public static final String TYPE_INVITE = "invite";

    /**
     * 结束
     */
    public static final String TYPE_END = "end";
    /**
     * Replaced only through setContent, which also refreshes yyUser.
     */
    private ContentEntity content;
    /**
     * Derived from the content's operator in setContent, but setYyUser can overwrite it
     * independently.
     */
    private YYUser yyUser;

    public void setContent(ContentEntity content) {
        this.content = content;
        // The content must be non-null, since its operator is dereferenced here. Set the operator
        // on the entity before calling this, or the lookup runs with a null id.
        yyUser = YYIMChatManager.getInstance().queryUser(content.getOperator());
    }

    public YYUser getYyUser() {
        return yyUser;
    }

    public void setYyUser(YYUser yyUser) {
        this.yyUser = yyUser;
    }

    public ContentEntity getContent() {
        return content;
    }

    /**
     * Ids set through the Cursor constructor, setCreator or setOperator are kept bare; setUserId
     * and setChatGroupId store whatever they are given.
     */
    public static class ContentEntity implements Serializable {
        private String type;
        private String topic;
        private String userId;
        private String operator;
        private String channelId;
        private String chatGroupId;
        private long messageDate;
        private long createTime;

        /**
         * 会议类型
         */
        private String conferenceType;

        /**
         * Persisted as text rather than a number; see the parsing in the Cursor constructor.
         */
        private boolean reservation;

        /**
         * Persisted as the enum ordinal; null is written as 0, which reads back as
         * RESERVATION_INIT.
         */
        private State reservationState;

        private long planBeginTime;

        /**
         * 消息类型{@see YMSessionMessageType}
         */
        private int messageType;

        /**
         * 创建者
         */
        private String creator;

        /**
         * Leaves reservationState null and the numeric fields at zero.
         */
        public ContentEntity() {

        }

        /**
         * Reads each column by the same key constants that toContenValues writes, so a saved row
         * restores these fields.
         */
        public ContentEntity(Cursor cursor) {
            channelId = YMDbUtil.getString(cursor, CHANNEL_ID);
            topic = YMDbUtil.getString(cursor, TOPIC);
            type = YMDbUtil.getString(cursor, TYPE);
            conferenceType = YMDbUtil.getString(cursor, CONFERENCE_TYPE);
            createTime = YMDbUtil.getLong(cursor, CREATE_TIME);
            messageType = YMDbUtil.getInt(cursor, MESSAGE_TYPE);
            messageDate = YMDbUtil.getLong(cursor, MESSAGE_DATE);
            // The id columns hold full ids in the database; each one is reduced to its bare form
            // on the way in.
            userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USERID));
            operator = JUMPHelper.getBareId(YMDbUtil.getString(cursor, OPERATOR));
            chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHATGROUP_ID));
            creator = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CREATOR));
            // A missing or empty value becomes "false". Boolean.valueOf is true only for "true" in
            // any letter case, so text such as "yes" also gives false.
            String res = YMDbUtil.getString(cursor, RESERVATION);
            reservation = Boolean.valueOf(TextUtils.isEmpty(res) ? "false" : res);
            // An unrecognised ordinal falls through getState to RESERVATION_START_END.
            reservationState = State.getState(YMDbUtil.getInt(cursor, RESERVATION_STATE));
            planBeginTime = YMDbUtil.getLong(cursor, PLAN_BEGIN_TIME);
        }

        public long getPlanBeginTime() {
            return planBeginTime;
        }

        public void setPlanBeginTime(long planBeginTime) {
            this.planBeginTime = planBeginTime;
        }

        public State getReservationState() {
            return reservationState;
        }

        public void setReservationState(State reservationState) {
            this.reservationState = reservationState;
        }

        public boolean isReservation() {
            return reservation;
        }

        public void setReservation(boolean reservation) {
            this.reservation = reservation;
        }

        public String getCreator() {
            return creator;
        }

        /**
         * Reduced to a bare id, matching what the Cursor constructor stores.
         */
        public void setCreator(String creator) {
            this.creator = JUMPHelper.getBareId(creator);
        }

        public String getChatGroupId() {
            return chatGroupId;
        }

        /**
         * Stored as given; toContenValues later applies getFullId to it.
         */
        public void setChatGroupId(String chatGroupId) {
            this.chatGroupId = chatGroupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public long getMessageDate() {
            return messageDate;
        }

        public void setMessageDate(long messageDate) {
            this.messageDate = messageDate;
        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Reduced to a bare id, which is the form setContent passes to the user lookup.
         */
        public void setOperator(String operator) {
            this.operator = JUMPHelper.getBareId(operator);
        }

        public void setConferenceType(String conferenceType) {
            this.conferenceType = conferenceType;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getTopic() {
            return topic;
        }

        public String getType() {
            return type;
        }

        public String getOperator() {
            return operator;
        }

        public String getConferenceType() {
            return conferenceType;
        }

        /**
         * Only returns the mapped state; the caller must store it with setReservationState. Any
         * type without its own branch, including null and "reservationEdit", maps to
         * RESERVATION_START_END, the same result as "end".
         */
        public State buildState(String type) {
            if (TYPE_RESERVATION.equals(type)) {
                return State.RESERVATION_INIT;
            } else if (TYPE_RESERVATION_INVITE.equals(type)) {
                return State.RESERVATION_INIT_INVITE;
            } else if (TYPE_RESERVATION_READY.equals(type)) {
                return State.RESERVATION_READY;
            } else if (TYPE_CANCEL_RESERVATION.equals(type)) {
                return State.RESERVATION_CANCEL;
            } else if (TYPE_RESERVATION_KICK.equals(type)) {
                return State.RESERVATION_KICK;
            } else if (TYPE_CREATE.equals(type)) {
                return State.RESERVATION_START;
            } else if (TYPE_INVITE.equals(type)) {
                return State.RESERVATION_START_INVITE;
            } else if (TYPE_END.equals(type)) {
                return State.RESERVATION_START_END;
            } else {
                return State.RESERVATION_START_END;
            }
        }

        /**
         * Ids are widened back with getFullId, the reverse of the bare reduction in the Cursor
         * constructor.
         */
        public ContentValues toContenValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CHANNEL_ID, getChannelId());
            contentValues.put(TOPIC, getTopic());
            contentValues.put(TYPE, getType());
            contentValues.put(CONFERENCE_TYPE, getConferenceType());
            contentValues.put(CREATE_TIME, getCreateTime());
            contentValues.put(MESSAGE_TYPE, getMessageType());
            contentValues.put(MESSAGE_DATE, getMessageDate());
            contentValues.put(OPERATOR, JUMPHelper.getFullId(getOperator()));
            contentValues.put(USERID, JUMPHelper.getFullId(getUserId()));
            contentValues.put(CHATGROUP_ID, JUMPHelper.getFullId(getChatGroupId()));
            contentValues.put(CREATOR, JUMPHelper.getFullId(getCreator()));
            // Written as the text "true" or "false", which the Cursor constructor parses back.
            contentValues.put(RESERVATION, String.valueOf(isReservation()));
            // The ordinal ties stored rows to the enum's declaration order, and a null state is
            // written as 0.
            contentValues.put(RESERVATION_STATE, getReservationState() == null ? 0 : getReservationState().ordinal());
            contentValues.put(PLAN_BEGIN_TIME, getPlanBeginTime());
            return contentValues;
        }
    }

    /**
     * 预定类型
     */
    public enum State {
        /**
         * 初始化
         */
        RESERVATION_INIT,
        /**
         * 重邀
         */
        RESERVATION_INIT_INVITE,

        /**
         * 开始预会
         */
        RESERVATION_READY,

        /**
         * 取消预订会议
         */
        RESERVATION_CANCEL,

        /**
         * 预订会中重邀
         */
        RESERVATION_KICK,
        /**
         * 会议开始
         */
        RESERVATION_START,
        /**
         * 会议重邀
         */
        RESERVATION_START_INVITE,

        /**
         * 会议中
         */
        RESERVATION_START_END;

        /**
         * Matches the value against each ordinal in declaration order, so reordering the constants
         * changes what stored rows mean. Any value outside 0 to 6, such as 42 or -1, returns
         * RESERVATION_START_END, ordinal 7.
         */
        public static State getState(int value) {
            if (value == RESERVATION_INIT.ordinal()) {
                return RESERVATION_INIT;
            } else if (value == RESERVATION_INIT_INVITE.ordinal()) {
                return RESERVATION_INIT_INVITE;
            } else if (value == RESERVATION_READY.ordinal()) {
                return RESERVATION_READY;
            } else if (value == RESERVATION_CANCEL.ordinal()) {
                return RESERVATION_CANCEL;
            } else if (value == RESERVATION_KICK.ordinal()) {
                return RESERVATION_KICK;
            } else if (value == RESERVATION_START.ordinal()) {
                return RESERVATION_START;
            } else if (value == RESERVATION_START_INVITE.ordinal()) {
                return RESERVATION_START_INVITE;
            } else {
                return RESERVATION_START_END;
            }
        }
    }
}
