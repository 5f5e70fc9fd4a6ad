/*
 * Models one participant of a voice or video call, meeting or live session, and converts it to and
 * from a database row. The Cursor constructor reads a row and strips ids to bare form with
 * JUMPHelper.getBareId. toContentValue writes the same columns back with getFullId, booleans as
 * "true"/"false" strings and enums by name, so the two methods must stay in step. Setters return
 * this, so the copy constructor can build a member as one chain. The IUser methods give id, name
 * and icon for display, falling back to a YYUser looked up by member id.
 */
package com.galnovex.sns.im.entity.voip;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.BaseEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.NETMeetingMemberItem;

/**
 * 会议参与者
 */

public class YYVoipMember extends BaseEntity implements BaseColumns, IUser {
    /**
     * 会议表字段
     */
    public static final String CHANNEL_ID = "CHANNEL_ID";
    /**
     * These keys name the table columns; the Cursor constructor reads exactly the keys that
     * toContentValue writes, so a rename must be made in both places.
     */
    public static final String MEMBER_ID = "MEMBER_ID";
    public static final String USER_ID = "USER_ID";
    public static final String RTCID = "RTCID";
    public static final String ROLE = "ROLE";
    public static final String CONFERENCETYPE = "CONFERENCETYPE";
    public static final String CONFERENCMODE = "CONFERENCMODE";
    public static final String NAME = "NAME";
    public static final String KEY = "KEY";
    public static final String MUZZLED = "MUZZLED";
    public static final String MUTEAUDIO = "MUTEAUDIO";
    public static final String MUTEVIDEO = "MUTEVIDEO";
    public static final String LOCK = "LOCK";
    public static final String ALLMUTE = "ALLMUTE";
    public static final String TOPIC = "TOPIC";
    public static final String CREATE_TIME = "CREATE_TIME";
    public static final String STATE = "STATE";

    /**
     * 会议ID
     */
    private String channelId;
    /**
     * NetMeetingMemberItem的id
     */
    private String memberId;
    /**
     * 参会人Id
     */
    private String userId;
    /**
     * 通讯ID
     */
    private int rtcId;
    /**
     * member 身份
     */
    private NETMeetingMemberItem.Role role;

    /**
     * Persisted by enum name in CONFERENCETYPE and restored with Type.valueOf.
     */
    private Type type;
    /**
     * Persisted by enum name in CONFERENCMODE and restored with Mode.valueOf.
     */
    private Mode mode;
    /**
     * 会议中显示的成员名称
     */
    private String name;
    private String key;
    /**
     * 用于显示头像
     */
    private YYUser user;
    /**
     * 禁言
     */
    private boolean isMuzzled;

    /**
     * 静音
     */
    private boolean isMuteAudio;
    /**
     * 静视频
     */

    private boolean isMuteVideo;
    /**
     * 锁定
     */
    private boolean isLock;
    /**
     * 全员禁言
     */
    private boolean isAllmute;

    /**
     * 会议主题
     */
    private String topic;
    private long createTime;
    /**
     * Persisted by enum name in STATE; a stored name that is not a State constant makes the Cursor
     * constructor throw IllegalArgumentException.
     */
    private State state;


    /**
     * Only userId is filled, from the current session; role, type, mode and state stay null, so
     * they must be set before isModerator, isParticipans or toContentValue are called, since those
     * dereference them.
     */
    public YYVoipMember() {

        userId = YYIMSessionManager.getInstance().getUserId();
    }

    /**
     * Builds a member from the cursor's current row; the caller owns the cursor and must have
     * moved it onto a valid row.
     */
    public YYVoipMember(Cursor c) {

        // Ids are stored in full form by toContentValue, so they are reduced to bare form here to
        // match ids used elsewhere in memory.
        this.channelId =JUMPHelper.getBareId( YMDbUtil.getString(c, CHANNEL_ID));
        this.memberId =  JUMPHelper.getBareId(YMDbUtil.getString(c,MEMBER_ID));
        this.userId =  JUMPHelper.getBareId(YMDbUtil.getString(c,USER_ID));
        this.rtcId = YMDbUtil.getInt(c, RTCID);
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for a null column, so every enum column must hold a valid constant
        // name.
        this.role = NETMeetingMemberItem.Role.valueOf(YMDbUtil.getString(c,ROLE));
        this.type = Type.valueOf(YMDbUtil.getString(c,CONFERENCETYPE));
        this.mode = Mode.valueOf(YMDbUtil.getString(c,CONFERENCMODE));
        this.name = YMDbUtil.getString(c,NAME);
        this.key = YMDbUtil.getString(c,KEY);
        // This runs after memberId is assigned above; moving it earlier would look up a null id.
        // The user is queried fresh rather than stored in the row.
        this.user = YYIMChatManager.getInstance().queryUser(getMemberId());
        // Boolean.parseBoolean returns true only for "true" ignoring case, so a null or any other
        // stored value reads as false.
        this.isMuzzled = Boolean.parseBoolean(YMDbUtil.getString(c,MUZZLED));
        this.isMuteAudio = Boolean.parseBoolean(YMDbUtil.getString(c, MUTEAUDIO));
        this.isMuteVideo = Boolean.parseBoolean(YMDbUtil.getString(c,MUTEVIDEO));
        this.isLock = Boolean.parseBoolean(YMDbUtil.getString(c, LOCK));
        this.isAllmute = Boolean.parseBoolean(YMDbUtil.getString(c,ALLMUTE));
        this.topic = YMDbUtil.getString(c,TOPIC);
        this.createTime = YMDbUtil.getLong(c,CREATE_TIME);
        this.state = State.valueOf(YMDbUtil.getString(c,STATE));
    }

    /**
     * Copies another member, with two differences: userId is the current session user, not mbe's,
     * and the role becomes moderator or participans through setModerator. In the chained call the
     * receiver is evaluated before setUser's argument, so getMemberId() there already returns the
     * copied id and the user is re-queried rather than shared with mbe.
     */
    public YYVoipMember(YYVoipMember mbe) {
        setModerator(mbe.isModerator())
                .setMemberId(mbe.getMemberId())
                .setRtcId(mbe.getRtcId())
                .setName(mbe.getName())
                .setType(mbe.getType())
                .setMode(mbe.getMode())
                .setChannelId(mbe.getChannelId())
                .setKey(mbe.getKey())
                .setUserId(YYIMSessionManager.getInstance().getUserId())
                .setUser(YYIMChatManager.getInstance().queryUser(getMemberId()))
                .setIsMuzzled(mbe.isMuzzled())
                .setIsMuteAudio(mbe.isMuteAudio())
                .setIsMuteVideo(mbe.isMuteVideo())
                .setIsLock(mbe.isLock())
                .setIsAllmute(mbe.isAllmute())
                .setTopic(mbe.getTopic())
                .setCreateTime(mbe.getCreateTime())
                .setState(mbe.getState());
    }

    public State getState() {
        return state;
    }

    public YYVoipMember setState(State state) {
        this.state = state;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public YYVoipMember setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public YYVoipMember setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public Type getType() {
        return type;
    }

    public YYVoipMember setType(Type type) {
        this.type = type;
        return this;
    }

    public YYVoipMember setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isLock() {
        return isLock;
    }

    public YYVoipMember setIsLock(boolean isLock) {
        this.isLock = isLock;
        return this;
    }

    public boolean isAllmute() {
        return isAllmute;
    }

    public YYVoipMember setIsAllmute(boolean isAllmute) {
        this.isAllmute = isAllmute;
        return this;
    }

    public boolean isMuzzled() {
        return isMuzzled;
    }

    public YYVoipMember setIsMuzzled(boolean isMuzzled) {
        this.isMuzzled = isMuzzled;
        return this;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public YYVoipMember setIsMuteAudio(boolean isMuteAudio) {
        this.isMuteAudio = isMuteAudio;
        return this;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public YYVoipMember setIsMuteVideo(boolean isMuteVideo) {
        this.isMuteVideo = isMuteVideo;
        return this;
    }

    public YYUser getUser() {
        return user;
    }

    public YYVoipMember setUser(YYUser user) {
        this.user = user;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public YYVoipMember setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getKey() {
        return key;
    }

    public YYVoipMember setKey(String key) {
        this.key = key;
        return this;
    }

    @Override
    public String getName() {
        // Picks the explicit name when it is non-empty, then the looked-up user's name, then "".
        // For example, name "" and user null gives "", while name null with a user named "Li"
        // gives "Li".
        return !TextUtils.isEmpty(name) ? name : null != user ? user.getName() : "";
    }

    @Override
    public String getId() {
        // Identity for IUser is the member id, not userId, which holds the session user.
        return getMemberId();
    }

    @Override
    public String getIcon() {
        // Returns "" rather than null when no user was found, matching getName's empty fallback.
        return getUser() == null ? "" : getUser().getIcon();
    }

    public YYVoipMember setName(String name) {
        this.name = name;
        return this;
    }

    public int getRtcId() {
        return rtcId;
    }

    public YYVoipMember setRtcId(int rtcId) {
        this.rtcId = rtcId;
        return this;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public YYVoipMember setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    private NETMeetingMemberItem.Role getRole() {
        return this.role;
    }

    public boolean isModerator() {
        // Throws NullPointerException if role was never set; after setModerator or the Cursor
        // constructor it is one of the roles.
        return getRole().equals(NETMeetingMemberItem.Role.moderator);
    }

    public boolean isParticipans() {
        return getRole().equals(NETMeetingMemberItem.Role.participans);
    }

    /**
     * Maps the flag onto the two roles: true gives moderator, false gives participans.
     */
    public YYVoipMember setModerator(boolean isModerator) {
        if (isModerator) {
            setRole(NETMeetingMemberItem.Role.moderator);
        } else {
            setRole(NETMeetingMemberItem.Role.participans);
        }
        return this;
    }

    private YYVoipMember setRole(NETMeetingMemberItem.Role role) {
        this.role = role;
        return this;
    }

    public YYVoipMember setChannelId(String id) {
        this.channelId = id;
        return this;
    }

    public String getChannelId() {

        return channelId;
    }

    /**
     * Produces the row that the Cursor constructor reads back; ids go out in full form and come
     * back bare.
     */
    public ContentValues toContentValue(){
        ContentValues values=new ContentValues();
        values.put(CHANNEL_ID,JUMPHelper.getFullId(getChannelId()));
        values.put(MEMBER_ID,JUMPHelper.getFullId(getMemberId()));
        values.put(USER_ID,JUMPHelper.getFullId(getUserId()));
        values.put(RTCID,getRtcId());
        // toString on these enums yields the constant name, which is what valueOf expects when the
        // row is read.
        values.put(CONFERENCETYPE,getType().toString());
        values.put(CONFERENCMODE,getMode().toString());
        // Stores getName(), not the raw field, so a name taken from the looked-up user is
        // persisted and reads back as an explicit name.
        values.put(NAME,getName());
        values.put(ROLE,getRole().toString());
        values.put(KEY,getKey());
        // Booleans are stored as text so that parseBoolean in the Cursor constructor restores
        // them.
        values.put(MUZZLED, String.valueOf(isMuzzled()));
        values.put(MUTEAUDIO, String.valueOf(isMuteAudio()));
        values.put(MUTEVIDEO, String.valueOf(isMuteVideo()));
        values.put(LOCK, String.valueOf(isLock()));
        values.put(ALLMUTE, String.valueOf(isAllmute()));
        values.put(TOPIC,getTopic());
        // Stored as a long and read back with YMDbUtil.getLong.
        values.put(CREATE_TIME,getCreateTime());
        values.put(STATE,getState().toString());
        return values;
    }

    @Override
    public String toString() {
        return "YYVoipMember{" +
                "channelId='" + channelId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", userId='" + userId + '\'' +
                ", rtcId=" + rtcId +
                ", role=" + role +
                ", type=" + type +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", user=" + user +
                ", isMuzzled=" + isMuzzled +
                ", isMuteAudio=" + isMuteAudio +
                ", isMuteVideo=" + isMuteVideo +
                ", isLock=" + isLock +
                ", isAllmute=" + isAllmute +
                ", topic='" + topic + '\'' +
                ", createTime=" + createTime +
                ", state=" + state +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYVoipMember)) return false;
        // The BaseEntity part must also be equal before any member field is compared.
        if (!super.equals(o)) return false;

        YYVoipMember that = (YYVoipMember) o;

        if (getRtcId() != that.getRtcId()) return false;
        if (isMuzzled() != that.isMuzzled()) return false;
        if (isMuteAudio() != that.isMuteAudio()) return false;
        if (isMuteVideo() != that.isMuteVideo()) return false;
        if (isLock() != that.isLock()) return false;
        if (isAllmute() != that.isAllmute()) return false;
        if (getCreateTime() != that.getCreateTime()) return false;
        if (getChannelId() != null ? !getChannelId().equals(that.getChannelId()) : that.getChannelId() != null)
            return false;
        if (getMemberId() != null ? !getMemberId().equals(that.getMemberId()) : that.getMemberId() != null)
            return false;
        if (getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null)
            return false;
        // Enum constants are single instances, so == is enough and also handles null on either
        // side.
        if (getRole() != that.getRole()) return false;
        if (getType() != that.getType()) return false;
        if (getMode() != that.getMode()) return false;
        // Compared through getName, so the user-name fallback takes part; hashCode also uses
        // getName, which keeps the two consistent.
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null)
            return false;
        // Relies on YYUser.equals, so two members whose lookups returned equal users still match.
        if (getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null)
            return false;
        if (getTopic() != null ? !getTopic().equals(that.getTopic()) : that.getTopic() != null)
            return false;
        return getState() == that.getState();

    }

    @Override
    public int hashCode() {
        // Starts from the BaseEntity hash and folds in each field with the usual multiplier 31,
        // covering the same fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (getChannelId() != null ? getChannelId().hashCode() : 0);
        result = 31 * result + (getMemberId() != null ? getMemberId().hashCode() : 0);
        result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
        result = 31 * result + getRtcId();
        result = 31 * result + (getRole() != null ? getRole().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getKey() != null ? getKey().hashCode() : 0);
        result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
        result = 31 * result + (isMuzzled() ? 1 : 0);
        result = 31 * result + (isMuteAudio() ? 1 : 0);
        result = 31 * result + (isMuteVideo() ? 1 : 0);
        result = 31 * result + (isLock() ? 1 : 0);
        result = 31 * result + (isAllmute() ? 1 : 0);
        result = 31 * result + (getTopic() != null ? getTopic().hashCode() : 0);
        // Folds the long into an int by XOR of its high and low halves; for createTime 2^32 + 2
        // this gives (2^32 + 2) ^ 1 = 2^32 + 3, which casts to 3.
        result = 31 * result + (int) (getCreateTime() ^ (getCreateTime() >>> 32));
        result = 31 * result + (getState() != null ? getState().hashCode() : 0);
        return result;
    }

    /**
     * 成员状态
     */
    public enum State {

        // 初始状态
        init,
        // 正在呼出
        inviting,
        // 已加入
        joined,
        // 超时
        timeout,
        // 忙
        busy,
        // 拒绝
        refuse,
        // 退出
        exit;
    }

    /**
     * Call medium, stored by name in CONFERENCMODE; renaming a constant makes existing rows fail
     * Mode.valueOf.
     */
    public enum Mode {
        // 视频通话
        video,

        // 语音通话
        audio;
    }

    /**
     * Kind of session, stored by name in CONFERENCETYPE; renaming a constant makes existing rows
     * fail Type.valueOf.
     */
    public enum Type {

        // 单聊
        singleChat,
        // 群聊
        groupChat,
        // 多人会议
        conference,
        // 直播
        live;
    }
}
