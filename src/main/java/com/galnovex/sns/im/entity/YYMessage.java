/*
 * Represents one chat message and converts it to and from a database row, plus builders for
 * outgoing messages and local prompt messages. The Cursor constructors map the stored self and
 * peer columns onto fromId and toId according to the direction, and
 * toContentValues/toRCContentValues do the reverse mapping. The content object is parsed lazily
 * from the stored message string and the type, and then cached. When the Cursor constructors are
 * asked to, they also look up the related user, chat group or public account through
 * YYIMChatManager. Anonymous sessions and anonymous ids bypass the bare/full id conversion on both
 * the read and the write path.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * 消息
 */
public class YYMessage extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 5227808910802221183L;
    /**
     * Database row id. Only the Cursor constructor assigns it in this class, and neither
     * ContentValues builder writes it back.
     */
    private Integer _id;
    /**
     * 消息id
     */
    private String pid;
    /**
     * 发送人（群聊时为群id，单聊时为普通用户id）
     */
    private String fromId;
    /**
     * 接收人（群聊时为群id，单聊时为普通用户id）
     */
    private String toId;
    /**
     * 对方id
     */
    private String userId;
    /**
     * 消息方向：接收-0，发送-1
     */
    private Integer direction;
    /**
     * 消息体
     */
    private String message;
    /**
     * 非消息内容的状态 0：新建状态，1：发送失败 2：发送成功/接收消息默认都是2
     */
    private Integer status;

    /**
     * 多媒体文件传送状态 0：新建状态，1：成功 2：失败 3： 正在传输
     */
    private Integer res_status;
    /**
     * 特殊的消息的状态处理
     */
    private Integer specific_status;
    /**
     * 消息类型
     */
    private Integer type;
    /**
     * 聊天类型
     */
    private String chat_type;
    /**
     * DB 保存本地地址
     */
    private String res_local;
    /**
     * 缩略图保存的地址
     */
    private String res_thumb_local;
    /**
     * 原图
     */
    private String res_original_local;

    /**
     * 消息时间
     */
    private Long date;
    /**
     * 撤回消息的用户id
     */
    private String revokeUserId;
    /**
     * Only setRoster assigns this. The constructors and builders never fill it, although equals
     * and hashCode still compare it.
     */
    private YYRoster roster;//发送人花名册
    private YYUser user;//发送人名片
    private YYPubAccount yyPubAccount;//公众号
    private YYChatGroup yyChatGroup;//群信息

    /**
     * buildSendMessage stores a fixed client tag here. The Cursor constructor reads it from the
     * RES column.
     */
    private String res;//消息来源

    /**
     * Transient, so Java serialization skips it. getChatContent rebuilds it from message and type
     * on first use after deserialization.
     */
    private transient YYMessageContent content;

    /**
     * Holds ATED or UNAT. isAT treats every value other than ATED as not mentioned.
     */
    private int isAt;//0:未@  1:被@

    private String uuid;
    /**
     * 内容版本标识
     */
    private int comVersion;

    /**
     * 大群版本标识
     */
    private long bigGroupVersion;

    /**
     * For outgoing messages this is copied from YYMessageContent.getCustomType in
     * buildSendMessage.
     */
    private int cusContentType;

    private long sessionVersion;//会话版本

    /**
     * Read from the KEYINFO column, but toContentValues writes buildKeyInfo() instead of this
     * field, so setKeyInfo never reaches the database through that path.
     */
    private String keyInfo;//消息关键文本

    /**
     * Holds one of PENDING_UNDEAL, PENDING_ACCEPT or PENDING_REFUSE. Only toContentValues persists
     * it.
     */
    private int pendingeState;//0:undeal 1：accept 2 ：refuse

    /**
     * The two builders set this through JUMPHelper.setMessageAppKey after all other fields are
     * assigned.
     */
    private String appKey;
    /**
     * Only the Cursor constructor creates this, so it stays null for messages made with the no-arg
     * constructor. The read-count getters guard against that case.
     */
    private YYMucMessageReadState messageReadState;

    /**
     * Leaves every Integer field null. Direction must be set before calling getChatGroupId,
     * toContentValues or toRCContentValues, because they compare it with an int and unbox it.
     */
    public YYMessage() {
    }

    /**
     * Loads all columns without lookups, then performs its own lookups. For chat and groupchat it
     * queries the user by userId, and for groupchat it also loads the group from the bare
     * CHAT_GROUP_ID column. For pubaccountchat it loads the public account, and for any other chat
     * type it adds nothing. The chat_type column must be non-null, or equals throws.
     */
    public YYMessage(Cursor cursor) {
        this(cursor, false);
        // The negated test sends everything except chat and groupchat into the first branch, where
        // only pubaccountchat triggers a lookup.
        if (!(chat_type.equals(TYPE_CHAT) || chat_type.equals(TYPE_GROUPCHAT))) {
            if (chat_type.equals(TYPE_PUB_ACCOUNT)) {
                this.yyPubAccount = YYIMChatManager.getInstance().queryPubAccount(JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID)));
            }
        } else {
            this.user = YYIMChatManager.getInstance().queryUser(userId);
            if (chat_type.equals(TYPE_GROUPCHAT)) {
                this.yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID)));
            }
        }
    }

    /**
     * Builds the message from the current cursor row. Direction is read first because the meaning
     * of SELF_ID and CHAT_GROUP_ID depends on it. When messageExtent is true it also resolves the
     * sender's user and, in some cases, the chat group.
     */
    public YYMessage(Cursor cursor, boolean messageExtent) {
        _id = YMDbUtil.getInt(cursor, _ID);
        pid = YMDbUtil.getString(cursor, PACKET_ID);
        direction = YMDbUtil.getInt(cursor, DIRECTION);
        keyInfo = YMDbUtil.getString(cursor, KEYINFO);

        // For a sent row, SELF_ID is the sender and CHAT_GROUP_ID is the recipient. A received row
        // swaps those roles, so toContentValues must apply the same swap to round-trip.
        if (direction == DIRECTION_SEND) {
            // In an anonymous session the stored SELF_ID is the fixed placeholder that
            // toContentValues writes, so the live session user id is used instead.
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                fromId = YYIMSessionManager.getInstance().getUserId();
            } else {
                fromId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, SELF_ID));
            }
            // Anonymous ids are kept exactly as stored. Every other id goes through getBareId,
            // which mirrors the getFullId call on the write path.
            if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, CHAT_GROUP_ID))) {
                toId = YMDbUtil.getString(cursor, CHAT_GROUP_ID);
            } else {
                toId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
            }

        } else {
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                toId = YYIMSessionManager.getInstance().getUserId();
            } else {
                toId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, SELF_ID));
            }
            if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, CHAT_GROUP_ID))) {
                fromId = YMDbUtil.getString(cursor, CHAT_GROUP_ID);
            } else {
                fromId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
            }
        }
        // The opposite id follows the same rule: anonymous values are kept raw and all others are
        // reduced with getBareId.
        if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, OPPOSITE_ID))) {
            userId = YMDbUtil.getString(cursor, OPPOSITE_ID);
        } else {
            userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, OPPOSITE_ID));
        }
        message = YMDbUtil.getString(cursor, MESSAGE);
        status = YMDbUtil.getInt(cursor, STATUS);
        this.res_status = YMDbUtil.getInt(cursor, RES_STATUS);
        specific_status = YMDbUtil.getInt(cursor, SPECIFIC_STATUS);
        type = YMDbUtil.getInt(cursor, TYPE);
        // chat_type must be assigned before the messageExtent check below, which dereferences it.
        chat_type = YMDbUtil.getString(cursor, CHAT_TYPE);
        res_local = YMDbUtil.getString(cursor, RES_LOCAL);
        res_thumb_local = YMDbUtil.getString(cursor, RES_THUMB_LOCAL);
        this.res_original_local = YMDbUtil.getString(cursor, RES_ORIGINAL_LOCAL);
        date = YMDbUtil.getLong(cursor, DATE);
        revokeUserId = YMDbUtil.getString(cursor, REVOKE_USER_ID);
        this.res = YMDbUtil.getString(cursor, RES);
        setAt(YMDbUtil.getInt(cursor, ISAT));
        // Always created here, so messages loaded from a cursor never have a null read state.
        messageReadState = new YYMucMessageReadState(cursor);
        // Lookups happen only when messageExtent is true. For a share message whose extend text
        // starts with "group", that extend value itself is used as the group id to look up.
        // Otherwise a groupchat message with statRead above 0 looks up its group via
        // getChatGroupId. Calling getChatContent here parses and caches the content as a side
        // effect.
        if (messageExtent && (chat_type.equals(TYPE_GROUPCHAT) || chat_type.equals(TYPE_CHAT))) {
            //userId字段为发送人id
            this.user = YYIMChatManager.getInstance().queryUser(userId);
            if (type.equals(CONTENT_SHARE) && getChatContent().getExtend().startsWith("group")) {
                yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatContent().getExtend());//分享群名片
            } else if (chat_type.equals(TYPE_GROUPCHAT) && messageReadState != null && messageReadState.getStatRead() > 0) {
                yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
            }

        } else if (messageExtent && chat_type.equals(TYPE_PUB_ACCOUNT)) {
            if (!userId.equals(YMDbUtil.getString(cursor, CHAT_GROUP_ID))) {
                this.user = YYIMChatManager.getInstance().queryUser(userId);
            }
        }
        // These remaining columns are plain copies that none of the lookups above depend on.
        uuid = YMDbUtil.getString(cursor, UUID);
        comVersion = YMDbUtil.getInt(cursor, COMMON_VERSION);
        bigGroupVersion = YMDbUtil.getLong(cursor, BIG_GROUP_VERSION);
        cusContentType = YMDbUtil.getInt(cursor, CUSTOM_CONTENT_TYPE);
        sessionVersion = YMDbUtil.getLong(cursor, SESSION_VERSION);
        pendingeState = YMDbUtil.getInt(cursor, ESN_PENDING_STATE);
        appKey = YMDbUtil.getString(cursor, APP_KEY);
    }

    /**
     * 初始化群成员增加消息
     */
    public void initChatGroupMemberAddedMessage(String memberIds, String groupId, String userId, int specificStatus, long date) {
        this.fromId = groupId;
        this.userId = userId;
        this.toId = YYIMSessionManager.getInstance().getUserId();
        this.direction = DIRECTION_RECEIVE;//接受
        this.message = memberIds;
        // 2 matches STATE_SENT_OR_READ, the default status for received messages.
        this.status = 2;
        this.chat_type = TYPE_GROUPCHAT;
        this.type = CONTENT_PROMPT;
        this.date = date;
        specific_status = specificStatus;
        isAt = 0;
        pid = IDMaker.makeId();
        comVersion = 0;
        bigGroupVersion = 0;
        JUMPHelper.setMessageAppKey(this);
    }

    /**
     * 初始化提示消息
     */
    public void initChatAddedMessage(String memberIds, String groupId, String userId, String oppoId, int specificStatus, long date, String chat_type) {
        this.fromId = JUMPHelper.getBareId(groupId);
        this.toId = YYIMSessionManager.getInstance().getUserId();
        if (chat_type.equals(TYPE_CHAT)) {
            // In a one-to-one chat the peer is the groupId argument itself, so oppoId is ignored.
            this.userId = groupId;
        } else {
            this.userId = JUMPHelper.getBareId(oppoId);
        }
        this.direction = DIRECTION_RECEIVE;//接受
        this.message = memberIds;
        this.status = 2;
        this.chat_type = chat_type;
        this.type = CONTENT_PROMPT;
        this.date = date;
        specific_status = specificStatus;
        isAt = 0;
        pid = IDMaker.makeId();
        comVersion = 0;
        bigGroupVersion = 0;
        JUMPHelper.setMessageAppKey(this);
    }

    /**
     * Builds an outgoing message from the session user to oppoId with status STATE_NEW. For
     * groupchat and pubaccountchat the opposite id is the sender's own id; for other types it is
     * oppoId. For example, with chatType "groupchat" and a group id as oppoId, toId becomes the
     * group and the opposite id becomes the session user id.
     */
    public static YYMessage buildSendMessage(String oppoId, YYMessageContent content, String chatType) {
        YYMessage message = new YYMessage();
        message.setPid(IDMaker.makeId());
        message.setFromId(YYIMSessionManager.getInstance().getUserId());
        message.setToId(oppoId);
        message.setDirection(DIRECTION_SEND);
        if (TYPE_GROUPCHAT.equals(chatType)) {
            message.setOppoId(YYIMSessionManager.getInstance().getUserId());
        } else if (TYPE_PUB_ACCOUNT.equals(chatType)) {
            message.setOppoId(YYIMSessionManager.getInstance().getUserId());
        } else {
            message.setOppoId(oppoId);
        }
        message.setStatus(STATE_NEW);
        message.setType(content.getType());
        message.setChat_type(chatType);
        // The timestamp comes from content.getDateline(), not from the current clock.
        message.setDate(content.getDateline());
        message.setCusContentType(content.getCustomType());
        message.setRes("android-v2.8");
        message.setRes_local(content.getLocalFilePath());
        // TextUtils.isEmpty is true for both null and "", so in either case the thumbnail path
        // falls back to the full file path.
        message.setRes_thumb_local(TextUtils.isEmpty(content.getLocalThumbPath()) ? content.getLocalFilePath() : content.getLocalThumbPath());
        message.setRes_original_local(content.getLocalFilePath());
        // Only the serialized string is kept; the content field stays null. getChatContent later
        // re-parses it.
        message.setMessage(YYMessageContent.parseContent(content));
        JUMPHelper.setMessageAppKey(message);
        return message;
    }

    /**
     * 获取群聊的群id
     *
     * @return
     */
    public String getChatGroupId() {
        // Returns the peer-side id, whatever the chat type: toId for a sent message and fromId for
        // a received one. A null direction throws on unboxing.
        String groupId;
        if (getDirection() == DIRECTION_SEND) {
            groupId = getToId();
        } else {
            groupId = getFromId();
        }
        return groupId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Returns 0 when there is no read state, as for messages not loaded from a cursor.
     */
    public int getReadCount() {
        return messageReadState == null ? 0 : messageReadState.getReadCount();
    }

    public int getStatRead() {
        return messageReadState == null ? 0 : messageReadState.getStatRead();
    }

    public int getOccupantCount() {
        return messageReadState == null ? 0 : messageReadState.getOccupantCount();
    }


    public String getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(String keyInfo) {
        this.keyInfo = keyInfo;
    }

    public YYPubAccount getYyPubAccount() {
        return yyPubAccount;
    }

    public void setYyPubAccount(YYPubAccount yyPubAccount) {
        this.yyPubAccount = yyPubAccount;
    }

    public YYChatGroup getYyChatGroup() {
        return yyChatGroup;
    }

    public void setYyChatGroup(YYChatGroup yyChatGroup) {
        this.yyChatGroup = yyChatGroup;
    }

    public int getPendingeState() {
        return pendingeState;
    }

    public void setPendingeState(int pendingeState) {
        this.pendingeState = pendingeState;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

    /**
     * Parses the content once and caches it. setMessage and setType do not clear the cache, so
     * changing either after the first call leaves the old parsed content in place.
     */
    public YYMessageContent getChatContent() {
        if (content == null) {
            content = YYMessageContent.parseMessage(getMessage(), this.type);
        }
        return content;
    }

    public int getCusContentType() {
        return cusContentType;
    }

    public void setCusContentType(int cusContentType) {
        this.cusContentType = cusContentType;
    }

    public int getComVersion() {
        return comVersion;
    }

    public void setComVersion(int comVersion) {
        this.comVersion = comVersion;
    }

    public long getBigGroupVersion() {
        return bigGroupVersion;
    }

    public void setBigGroupVersion(long bigGroupVersion) {
        this.bigGroupVersion = bigGroupVersion;
    }

    public String getRes_original_local() {
        return res_original_local;
    }

    public void setRes_original_local(String res_original_local) {
        this.res_original_local = res_original_local;
    }

    /**
     * 是否为群聊
     *
     * @return
     */
    public boolean isGroupChat() {
        // Calling equalsIgnoreCase on the constant makes a null chat_type return false instead of
        // throwing.
        return TYPE_GROUPCHAT.equalsIgnoreCase(getChat_type());
    }

    /**
     * 是否为系统会话
     *
     * @return
     */
    public boolean isSystemChat() {
        return TYPE_SYSTEM.equalsIgnoreCase(getChat_type());
    }

    /**
     * 是否为公众号会话
     *
     * @return
     */
    public boolean isPubAccountChat() {
        return TYPE_PUB_ACCOUNT.equalsIgnoreCase(getChat_type());
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    /**
     * True only when isAt equals ATED (1). An unexpected value such as 2 reads as not mentioned.
     */
    public boolean isAT() {
        return isAt == ATED;
    }

    public void setAt(int c) {
        this.isAt = c;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 存文本方便使用sql进行查询
     *
     * @return
     */
    public String buildKeyInfo() {
        String info = "";
        switch (getType()) {
            case CONTENT_TEXT:
                info = getChatContent().getMessage();
                break;
            case CONTENT_BATCH_MIXED:
                // Takes the title of the first entry that shows a cover picture. If no entry does,
                // info stays "".
                for (YYMessagePubContent mixedContent : getChatContent().getPubContentMap()) {
                    if (!mixedContent.isShowCoverPic()) {
                        continue;
                    }
                    info = mixedContent.getTitle();
                    break;
                }
                break;
            case CONTENT_FILE:
                info = getChatContent().getFileName();
                break;
            case CONTENT_LOCATION:
                info = getChatContent().getAddress();
                break;
            case CONTENT_SHARE:
                // String concatenation turns a null part into the text "null". For example, title
                // "A" with a null description gives "A|null".
                info = getChatContent().getShareTitle() + "|" + getChatContent().getShareDesc();
                break;
            case CONTENT_COMBINED:
                info = getChatContent().getMessage();
                break;
            case CONTENT_SINGLE_MIXED:
                info = getChatContent().getMessagePubContent().getTitle();
                break;
        }
        return info;
    }

    /**
     * Writes every persisted column, inverting the Cursor constructor. Non-anonymous ids are
     * expanded with getFullId, and the SELF/CHAT_GROUP roles are swapped by direction exactly as
     * the reader expects. The _id and read-state values are not written. KEYINFO is recomputed
     * from content, which parses and caches it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PACKET_ID, getPid());
        if (getDirection() == DIRECTION_SEND) {
            // Anonymous sessions store a fixed placeholder for the self id. The reader replaces it
            // with the session user id, so changing this literal does not affect loading.
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getFromId()));
            }
            if (JUMPHelper.isAnonymousId(getToId())) {
                values.put(CHAT_GROUP_ID, getToId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getToId()));
            }
        } else {

            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getToId()));
            }
            if (JUMPHelper.isAnonymousId(getFromId())) {
                values.put(CHAT_GROUP_ID, getFromId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getFromId()));
            }
        }
        if (JUMPHelper.isAnonymousId(getOppoId())) {
            values.put(OPPOSITE_ID, getOppoId());
        } else {
            values.put(OPPOSITE_ID, JUMPHelper.getFullId(getOppoId()));
        }
        values.put(DIRECTION, getDirection());
        values.put(MESSAGE, getMessage());
        values.put(STATUS, getStatus());
        values.put(RES_STATUS, getRes_status());
        values.put(SPECIFIC_STATUS, getSpecific_status());
        values.put(TYPE, getType());
        values.put(RES_LOCAL, getRes_local());
        values.put(RES_THUMB_LOCAL, getRes_thumb_local());
        values.put(RES_ORIGINAL_LOCAL, getRes_original_local());
        values.put(CHAT_TYPE, getChat_type());
        values.put(DATE, getDate());
        values.put(REVOKE_USER_ID, getRevokeUserId());
        values.put(RES, getRes());
        values.put(ISAT, isAt);
        values.put(UUID, getUuid());
        values.put(COMMON_VERSION, getComVersion());
        values.put(BIG_GROUP_VERSION, getBigGroupVersion());
        values.put(KEYINFO, buildKeyInfo());
        values.put(CUSTOM_CONTENT_TYPE, getCusContentType());
        values.put(SESSION_VERSION, getSessionVersion());
        values.put(ESN_PENDING_STATE, getPendingeState());
        values.put(APP_KEY, getAppKey());
        return values;
    }

    /**
     * Uses the same id mapping as toContentValues but writes only a subset of columns. It leaves
     * out RES_STATUS, the three local path columns, RES, UUID, COMMON_VERSION, BIG_GROUP_VERSION,
     * KEYINFO and ESN_PENDING_STATE, so an update with these values keeps whatever those columns
     * already held.
     */
    public ContentValues toRCContentValues() {
        ContentValues values = new ContentValues();
        if (getDirection() == DIRECTION_SEND) {
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getFromId()));
            }
            if (JUMPHelper.isAnonymousId(getToId())) {
                values.put(CHAT_GROUP_ID, getToId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getToId()));
            }
        } else {
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getToId()));
            }
            if (JUMPHelper.isAnonymousId(getFromId())) {
                values.put(CHAT_GROUP_ID, getFromId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getFromId()));
            }

        }
        if (JUMPHelper.isAnonymousId(getOppoId())) {
            values.put(OPPOSITE_ID, getOppoId());
        } else {
            values.put(OPPOSITE_ID, JUMPHelper.getFullId(getOppoId()));
        }
        values.put(DIRECTION, getDirection());
        values.put(MESSAGE, getMessage());
        values.put(STATUS, getStatus());
        values.put(SPECIFIC_STATUS, getSpecific_status());
        values.put(TYPE, getType());
        values.put(CHAT_TYPE, getChat_type());
        values.put(DATE, getDate());
        values.put(REVOKE_USER_ID, getRevokeUserId());
        values.put(ISAT, isAt);
        values.put(PACKET_ID, getPid());
        values.put(CUSTOM_CONTENT_TYPE, getCusContentType());
        values.put(SESSION_VERSION, getSessionVersion());
        values.put(APP_KEY, getAppKey());
        return values;
    }

    public YYUser getUser() {
        return user;
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    public YYRoster getRoster() {
        return roster;
    }

    public void setRoster(YYRoster roster) {
        this.roster = roster;
    }

    public Integer get_id() {
        return _id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String from_id) {
        this.fromId = from_id;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String to_id) {
        this.toId = to_id;
    }

    /**
     * Opposite id accessors read and write the userId field, which maps to the OPPOSITE_ID column.
     */
    public String getOppoId() {
        return userId;
    }

    public void setOppoId(String oppo_id) {
        this.userId = oppo_id;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRes_status() {
        return res_status;
    }

    public void setRes_status(Integer res_status) {
        this.res_status = res_status;
    }

    public Integer getSpecific_status() {
        return specific_status;
    }

    public void setSpecific_status(Integer specific_status) {
        this.specific_status = specific_status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getRes_local() {
        return res_local;
    }

    public void setRes_local(String res_local) {
        this.res_local = res_local;
    }

    public String getRes_thumb_local() {
        return res_thumb_local;
    }

    public void setRes_thumb_local(String res_thumb_local) {
        this.res_thumb_local = res_thumb_local;
    }


    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getRevokeUserId() {
        return revokeUserId;
    }

    public void setRevokeUserId(String revoke_user_id) {
        this.revokeUserId = revoke_user_id;
    }

    /**
     * Omits sessionVersion, keyInfo, pendingeState, appKey, the read state, the group and the
     * public account. content appears as null until getChatContent has run.
     */
    @Override
    public String toString() {
        return "YYMessage{" +
                "_id=" + _id +
                ", pid='" + pid + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +
                ", userId='" + userId + '\'' +
                ", direction=" + direction +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", res_status=" + res_status +
                ", specific_status=" + specific_status +
                ", type=" + type +
                ", chat_type='" + chat_type + '\'' +
                ", res_local='" + res_local + '\'' +
                ", res_thumb_local='" + res_thumb_local + '\'' +
                ", res_original_local='" + res_original_local + '\'' +
                ", date=" + date +
                ", revokeUserId=" + revokeUserId +
                ", roster=" + roster +
                ", user=" + user +
                ", res='" + res + '\'' +
                ", content=" + content +
                ", isAt=" + isAt +
                ", uuid='" + uuid + '\'' +
                ", comVersion=" + comVersion +
                ", bigGroupVersion=" + bigGroupVersion +
                ", cusContentType=" + cusContentType +
                '}';
    }

    /**
     * Calls super.equals first, then compares most fields. revokeUserId, sessionVersion, keyInfo,
     * pendingeState, appKey, yyPubAccount, yyChatGroup and the read state are not compared.
     * content is compared too, so a copy whose content was parsed and one whose content is still
     * null are unequal even with identical message text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYMessage)) return false;
        if (!super.equals(o)) return false;

        YYMessage message = (YYMessage) o;

        if (isAt != message.isAt) return false;
        if (getComVersion() != message.getComVersion()) return false;
        if (getBigGroupVersion() != message.getBigGroupVersion()) return false;
        if (getCusContentType() != message.getCusContentType()) return false;
        if (get_id() != null ? !get_id().equals(message.get_id()) : message.get_id() != null)
            return false;
        if (getPid() != null ? !getPid().equals(message.getPid()) : message.getPid() != null)
            return false;
        if (getFromId() != null ? !getFromId().equals(message.getFromId()) : message.getFromId() != null)
            return false;
        if (getToId() != null ? !getToId().equals(message.getToId()) : message.getToId() != null)
            return false;
        if (userId != null ? !userId.equals(message.userId) : message.userId != null) return false;
        if (getDirection() != null ? !getDirection().equals(message.getDirection()) : message.getDirection() != null)
            return false;
        if (getMessage() != null ? !getMessage().equals(message.getMessage()) : message.getMessage() != null)
            return false;
        if (getStatus() != null ? !getStatus().equals(message.getStatus()) : message.getStatus() != null)
            return false;
        if (getRes_status() != null ? !getRes_status().equals(message.getRes_status()) : message.getRes_status() != null)
            return false;
        if (getSpecific_status() != null ? !getSpecific_status().equals(message.getSpecific_status()) : message.getSpecific_status() != null)
            return false;
        if (getType() != null ? !getType().equals(message.getType()) : message.getType() != null)
            return false;
        if (getChat_type() != null ? !getChat_type().equals(message.getChat_type()) : message.getChat_type() != null)
            return false;
        if (getRes_local() != null ? !getRes_local().equals(message.getRes_local()) : message.getRes_local() != null)
            return false;
        if (getRes_thumb_local() != null ? !getRes_thumb_local().equals(message.getRes_thumb_local()) : message.getRes_thumb_local() != null)
            return false;
        if (getRes_original_local() != null ? !getRes_original_local().equals(message.getRes_original_local()) : message.getRes_original_local() != null)
            return false;
        if (getDate() != null ? !getDate().equals(message.getDate()) : message.getDate() != null)
            return false;
        if (getRoster() != null ? !getRoster().equals(message.getRoster()) : message.getRoster() != null)
            return false;
        if (getUser() != null ? !getUser().equals(message.getUser()) : message.getUser() != null)
            return false;
        if (getRes() != null ? !getRes().equals(message.getRes()) : message.getRes() != null)
            return false;
        if (content != null ? !content.equals(message.content) : message.content != null)
            return false;
        return getUuid() != null ? getUuid().equals(message.getUuid()) : message.getUuid() == null;

    }

    /**
     * Combines the same fields as equals, multiplying by 31 at each step, so equal objects get
     * equal hashes. The hash changes once getChatContent fills content, which matters if the
     * message is already a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (get_id() != null ? get_id().hashCode() : 0);
        result = 31 * result + (getPid() != null ? getPid().hashCode() : 0);
        result = 31 * result + (getFromId() != null ? getFromId().hashCode() : 0);
        result = 31 * result + (getToId() != null ? getToId().hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (getDirection() != null ? getDirection().hashCode() : 0);
        result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (getRes_status() != null ? getRes_status().hashCode() : 0);
        result = 31 * result + (getSpecific_status() != null ? getSpecific_status().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getChat_type() != null ? getChat_type().hashCode() : 0);
        result = 31 * result + (getRes_local() != null ? getRes_local().hashCode() : 0);
        result = 31 * result + (getRes_thumb_local() != null ? getRes_thumb_local().hashCode() : 0);
        result = 31 * result + (getRes_original_local() != null ? getRes_original_local().hashCode() : 0);
        result = 31 * result + (getDate() != null ? getDate().hashCode() : 0);
        result = 31 * result + (getRoster() != null ? getRoster().hashCode() : 0);
        result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
        result = 31 * result + (getRes() != null ? getRes().hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + isAt;
        result = 31 * result + (getUuid() != null ? getUuid().hashCode() : 0);
        result = 31 * result + getComVersion();
        // Folds the long into an int by xoring its two halves. For example, 1L<<32 becomes
        // (int)(0x100000001), which is 1.
        result = 31 * result + (int) (getBigGroupVersion() ^ (getBigGroupVersion() >>> 32));
        result = 31 * result + getCusContentType();
        return result;
    }

    /*DIRECTION*/
    public static final int DIRECTION_RECEIVE = 0;
    /**
     * The constructors, getChatGroupId and both ContentValues builders compare direction with this
     * value to decide which side is the local user.
     */
    public static final int DIRECTION_SEND = 1;

    /*STATUS*/
    //发送消息有新建，初始接收消息默认为2，服务端回执失败存为失败
    /**
     * 消息处理中（初始状态或者服务器未回执的正在发送的消息）
     */
    public static final int STATE_NEW = 0;
    /**
     * 服务端回执失败
     */
    public static final int STATE_FAILD = 1;
    /**
     * 服务端回执成功 接收消息默认为2，无回执
     */
    public static final int STATE_SENT_OR_READ = 2;
    /**
     * 发送已送达
     */
    public static final int STATE_DELIVERED = 4;

    /*多媒体状态*/
    public static final int RESSTATE_NEW = 0;
    /**
     * Resource transfer states stored in res_status, matching the values listed on that field.
     */
    public static final int RESSTATE_SUCCESS = 1;
    public static final int RESSTATE_FAILD = 2;
    public static final int RESSTATE_PROGRESSING = 3;
    /*
    * 内容类型
    * */
    /**
     * 内容类型：组合类型
     */
    public static final int CONTENT_COMBINED = 15;
    /**
     * Type codes stored in the type column. buildKeyInfo switches on them, so a new searchable
     * type needs a case there.
     */
    public static final int CONTENT_SINGLE_MIXED = 16;//单条图文
    public static final int CONTENT_BATCH_MIXED = 32;//批量图文
    public static final int CONTENT_TEXT = 2;
    public static final int CONTENT_FILE = 4;
    public static final int CONTENT_IMAGE = 8;
    public static final int CONTENT_LUCKY_MONEY = 9;
    public static final int CONTENT_MICROVIDEO = 10;
    public static final int CONTENT_VOTE = 11;//投票
    public static final int CONTENT_NOTICE = 12;
    public static final int CONTENT_REVOKE = 13;
    public static final int CONTENT_AUDIO = 64;
    public static final int CONTENT_LOCATION = 128;
    public static final int CONTENT_SHARE = 256;//含分享名片
    public static final int CONTENT_CUSTOM = 512;
    public static final int CONTENT_VOIP = 2048;
    /**
     * Both init methods mark their local prompt messages with this type.
     */
    public static final int CONTENT_PROMPT = 1001;//提示类型消息，即该消息是一个文本提示

    /*特殊消息状态*/
    public static final int SPECIFIC_INITIAL = 0;//初始状态
    /**
     * Stored in specific_status. The init methods take the value as a parameter and do not check
     * it against this list.
     */
    public static final int SPECIFIC_CUSTOM = 1;
    public static final int SPECIFIC_AUDIO_READ = 10;//语音已读
    public static final int SPECIFIC_JOIN_CHAT_GROUP = 100;//加入群
    public static final int SPECIFIC_EXIT_CHAT_GROUP = 101;//退出群
    public static final int SPECIFIC_INVITE_CHAT_GROUP = 102;//群成员增加
    public static final int SPECIFIC_KICK_CHAT_GROUP = 103;//群成员被踢
    public static final int SPECIFIC_MODIFY_CHAT_GROUP = 104;//群信息改变
    public static final int SPECIFIC_CREATE_CHAT_GROUP = 105;//创建群
    public static final int SPECIFIC_CHANGE_OWNER_CHAT_GROUP = 106;//群主转让
    public static final int SPECIFIC_ASSIGN_ADMIN_CHAT_GROUP = 107;//设置管理员
    public static final int SPECIFIC_DEL_ADMIN_CHAT_GROUP = 108;//取消管理员
    public static final int SPECIFIC_MULTI_LOGIN = 109;//多端登录
    public static final int SPECIFIC_RED_PACKET = 400;//红包
    public static final int SPECIFIC_VOIP_DONE = 300;//视频通话结果

    /**
     * Specific status for the roster-relationship event, in the same specific_status column.
     */
    public static final int SPECIFIC_ROSTER_RELATIONSHIP_BUILD = 200;//好友关系构建


    public static final int SPECIFIC_OPEN_AT_ALL = 500;//开启@所有人
    public static final int SPECIFIC_CLOSE_AT_ALL = 501;//关闭@所有人
    public static final int SPECIFIC_OPEN_MUTE = 502;//开启全员禁言
    public static final int SPECIFIC_CLOSE_MUTE = 503;//关闭全员禁言
    public static final int SPECIFIC_ADD_MUTE = 504;//设置禁言
    public static final int SPECIFIC_REMOVE_MUTE = 505;//解除发言设置
    public static final int SPECIFIC_ADD_SPEAKER = 506;//发言人权限
    public static final int SPECIFIC_REMOVE_SPEAKER = 507;//删除发言人

    /*ISAT*/
    public static final int ATED = 1;//被@到或@所有人
    /**
     * The non-mentioned value for isAt. isAT tests only for ATED.
     */
    public static final int UNAT = 0;

    /*待处理状态*/
    public static final int PENDING_UNDEAL = 0;
    /**
     * Values for pendingeState, matching its field comment.
     */
    public static final int PENDING_ACCEPT = 1;
    public static final int PENDING_REFUSE = 2;


    /**
     * Column names shared by the reader and both writers. Renaming one changes which stored column
     * is read, so existing rows would no longer map.
     */
    public static final String PACKET_ID = "pid";
    public static final String MESSAGE = "message";
    public static final String DIRECTION = "direction";
    public static final String REVOKE_USER_ID = "revoke_user_id";
    public static final String ISAT = "ISAT";
    public static final String RES = "res";
    public static final String SELF_ID = "self_id";
    /**
     * In each row this column holds the peer or group side, and direction decides whether that
     * side is the sender or the recipient.
     */
    public static final String CHAT_GROUP_ID = "group_chat_id";
    public static final String OPPOSITE_ID = "opposite_id";
    public static final String STATUS = "status";
    public static final String RES_STATUS = "res_status";
    public static final String SPECIFIC_STATUS = "specific_status";
    public static final String TYPE = "type";
    public static final String CHAT_TYPE = "chat_type";
    public static final String RES_LOCAL = "res_local";
    public static final String RES_THUMB_LOCAL = "res_thumb_local";
    public static final String RES_ORIGINAL_LOCAL = "res_original_local";
    public static final String DATE = "date";
    /**
     * These upper-case names are separate column names from the lower-case ones above, so their
     * spelling must match the table exactly.
     */
    public static final String UUID = "UUID";
    public static final String COMMON_VERSION = "COMMON_VERSION";
    public static final String BIG_GROUP_VERSION = "BIG_GROUP_VERSION";
    public static final String KEYINFO = "KEYINFO";
    public static final String CUSTOM_CONTENT_TYPE = "CUSTOM_CONTENT_TYPE";//自定义消息类型
    public static final String SESSION_VERSION = "SESSION_VERSION";//会话版本
    public static final String ESN_PENDING_STATE = "esn_pending_state";//待处理状态
    public static final String APP_KEY = "app_key";


    /**
     * 点对点聊天
     */
    public static final String TYPE_CHAT = "chat";
    /**
     * 群聊天
     */
    public static final String TYPE_GROUPCHAT = "groupchat";
    /**
     * 系统消息
     */
    public static final String TYPE_SYSTEM = "systemchat";
    /**
     * 公众号会话
     */
    public static final String TYPE_PUB_ACCOUNT = "pubaccountchat";
}
