/*
 * Models one chat group as seen by the logged-in user, and converts it between database rows,
 * server packets and in-memory fields. Group and user ids are stored in full form through
 * JUMPHelper.getFullId and held in memory in bare form through JUMPHelper.getBareId. Several
 * constructors register the new instance in the YYIMEntityCacheManager chatgroup cache: some
 * replace any existing entry, and some add one only when none exists. When a group has no name,
 * the static dynamicLoadName and buildDefaultGroupName build one from member names. They write
 * that name back to the row and to the cached instance, and they deliver it to the caller on the
 * main thread.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupList;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.PinYinUtil;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jump.util.StringUtils;

/**
 * Implementing BaseColumns makes the _ID and _COUNT column names available to the table code. The
 * IGroupUser methods getName, getId, getIcon, getSize and getUsers expose this group through the
 * avatar interfaces.
 */
public class YYChatGroup extends BaseEntity implements BaseColumns, IGroupUser {

    private static final long serialVersionUID = 7864669787778762191L;
    // 表名称
    public static final String CHATGROUP_TAG = "chatgroup_tag";
    /**
     * Both cursor constructors read this column into activeTs, but toContentValue never writes it,
     * so it has to be set by other code.
     */
    public static final String ACTIVE_TS = "ACTIVE_TS";

    /**
     * Persisted in the BANNED column as 1 for true and 0 for false. The cursor constructors treat
     * only 1 as true.
     */
    private boolean isBanned;

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }

    public boolean isIsmemberAtAll() {
        return ismemberAtAll;
    }

    public void setIsmemberAtAll(boolean ismemberAtAll) {
        this.ismemberAtAll = ismemberAtAll;
    }

    /**
     * The ordinal is what gets stored in IS_SUPPER_CHATGROUP: common is 0 and supper is 1.
     * Reordering or inserting constants would change the meaning of rows already stored.
     */
    public enum SupperGroupType {
        common,
        supper
    }

    // 群ID
    public static final String CHAT_GROUP_ID = "chat_group_id";
    // 群名称
    public static final String CHAT_GROUP_NAME = "chat_group_name";
    // 用户id uapim sdk
    public static final String USER_ID = "jid";
    // 群类型 常用群 收藏群
    public static final String CHAT_GROUP_TYPE = "chat_group_type";

    public static final String IS_SUPPER_CHATGROUP = "IS_SUPPER_CHATGROUP";

    public static final String MEMBER_COUNT = "MEMBER_COUNT";

    public static final String AVATAR = "AVATAR";

    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String GROUP_NAME_PINYIN = "GROUP_NAME_PINYIN";

    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";

    public static final String ANNOUNCEMENT_CREATE_TS = "ANNOUNCEMENT_CREATE_TS";

    public static final String ANNOUNCEMENT_CREATOR = "ANNOUNCEMENT_CREATOR";

    public static final String SAFE_MODE = "SAFE_MODE";

    public static final String MEMBER_ATALL = "MEMBER_ATALL";

    public static final String BANNED = "BANNED";

    public static final String TS = "ts";
    // 最大群成员数
    public static final String MAX_MEMBER_COUNT = "max_member_count";

    @Deprecated
    public static final String TAG1 = "tag1";
    @Deprecated
    public static final String TAG2 = "tag2";
    @Deprecated
    public static final String TAG3 = "tag3";
    @Deprecated
    public static final String TAG4 = "tag4";
    @Deprecated
    public static final String TAG5 = "tag5";

    // 群成员与群信息联合查询的游标类型
    public static final int CHAT_GROUP_MEMBER_AND_GROUP_INFO_CURSOR_TYPE = 0;

    public static final int MAX_ICON_NUM = 5;

    /**
     * Persisted in MEMBER_ATALL as 1 or 0, the same way as isBanned.
     */
    private boolean ismemberAtAll;

    public long getActiveTs() {
        return activeTs;
    }

    public void setActiveTs(long activeTs) {
        this.activeTs = activeTs;
    }

    /**
     * Filled only by the cursor constructors. toContentValue leaves it out.
     */
    private long activeTs;

    // 加入
    public static final int STATE_JOIN = 1;
    // 未加入
    public static final int STATE_UNJOIN = 0;
    // 常用群
    public static final int COMMON_TYPE = 0;
    // 收藏群
    public static final int COLLECT_TYPE = 1;

    // 用户id
    private String userId;
    // 群名称
    private String chatGroupName;
    // 群id
    private String chatGroupId;
    // 群组状态 是否加入
    private int state;
    //群组类型 常用群或者收藏群
    private int type;

    /**
     * Member count as reported by the server or the row. getSize returns it, not the length of the
     * getUsers list.
     */
    private int memberCount;

    private String avatar;

    private String description;

    private String groupNamePinyin;

    private String announcement;

    private long announcementCreateTs;

    private String announcementCreator;

    private boolean isSafeMode;

    private boolean isSupperChatGroup;

    private long ts;

    private int maxMemberCount;

    /**
     * Set only by the CHAT_GROUP_MEMBER_AND_GROUP_INFO_CURSOR_TYPE constructor, from a column
     * named "fn" in the joined query. It is never persisted by toContentValue.
     */
    private String extraName;

    /**
     * Stays null unless a packet constructor finds a tag. Arrays.asList yields a fixed-size list,
     * so adding to or removing from it throws.
     */
    private List<String> tags;

    public boolean isSafeMode() {
        return isSafeMode;
    }

    public void setSafeMode(boolean safeMode) {
        isSafeMode = safeMode;
    }

    public long getAnnouncementCreateTs() {
        return announcementCreateTs;
    }

    public void setAnnouncementCreateTs(long announcementCreateTs) {
        this.announcementCreateTs = announcementCreateTs;
    }

    public String getAnnouncementCreator() {
        return announcementCreator;
    }

    public void setAnnouncementCreator(String announcementCreator) {
        this.announcementCreator = announcementCreator;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getGroupNamePinyin() {
        return groupNamePinyin;
    }

    public void setGroupNamePinyin(String groupNamePinyin) {
        this.groupNamePinyin = groupNamePinyin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public int getMaxMemberCount() {
        return this.maxMemberCount;
    }

    /**
     * 动态获取群名称 若群名称为空
     *
     * @param name
     * @param chatGroupId
     * @param yyimCallBack
     */
    public static void dynamicLoadName(final String name, final String chatGroupId, final YYIMCallBack<String> yyimCallBack) {
        // The callback always runs on the main thread. An empty name needs database work, so from
        // the main thread it is moved to the shared pool, and from any other thread it runs right
        // away. A non-empty name is returned as is. When called on the main thread, the callback
        // fires before this method returns.
        if (TextUtils.isEmpty(name)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                saveAndProceeName(name, chatGroupId, yyimCallBack);
            } else {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveAndProceeName(name, chatGroupId, yyimCallBack);
                    }
                });
            }
        } else {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        yyimCallBack.onSuccess(name);
                    }
                });
            } else {
                yyimCallBack.onSuccess(name);
            }
        }
    }

    /**
     * Runs on the calling non-main thread, where it may block on queries. Only the final onSuccess
     * is posted to the main looper.
     */
    private static void saveAndProceeName(String name, String chatGroupId, final YYIMCallBack<String> yyimCallBack) {
        final String finalName = buildDefaultGroupName(name, chatGroupId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                yyimCallBack.onSuccess(finalName);
            }
        });
    }

    /**
     * Returns a non-empty name unchanged. Otherwise it joins the names of up to five other members
     * with "、", or falls back to "群组". The result is saved only when every listed member had an
     * own name. For example, members self, B and C give "B、C", which is saved if B and C both have
     * names.
     */
    public static String buildDefaultGroupName(String name, String chatGroupId) {
        if (TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder();
            // Asks for at most five members. If the current user is among them, at most four names
            // can follow.
            YYChatGroupMemberList members = YYIMChatManager.getInstance().getChatGroupMemberByid(chatGroupId, 5);
            boolean flag = true;
            if (members != null && members.getUsers() != null) {
                int i = 0;
                for (YYChatGroupMember member : (List<YYChatGroupMember>) members.getUsers()) {
                    // i counts only names already appended, so this caps the output at five names.
                    if (i > 4) {
                        break;
                    }
                    // The current user is left out and does not advance i.
                    if (member.getId().equals(YYIMSessionManager.getInstance().getUserId())) {
                        continue;
                    }
                    YYUser user = YYIMChatManager.getInstance().queryUser(member.getId());
                    // A member without its own name still contributes user.getName(), but the
                    // result is then only returned, not saved. That way it is rebuilt on a later
                    // call, when names may be known.
                    if (TextUtils.isEmpty(user.getOnlyName())) {
                        flag = false;
                    }

                    // No separator before the first name, so the result never starts with "、".
                    if (i == 0) {
                        sb.append(user.getName());
                    } else {
                        sb.append("、").append(user.getName());
                    }
                    ++i;
                }
            }
            // An empty result means no usable members, so the fallback name must not be persisted.
            if (TextUtils.isEmpty(sb.toString()))
                flag = false;

            name = TextUtils.isEmpty(sb.toString()) ? "群组" : sb.toString();
            if (flag) {
                // Pinyin is stored next to the name so the row and the cache stay in step with the
                // generated name.
                String pinyin = TextUtils.isEmpty(name) ? "" : PinYinUtil.getSelling(name);
                ContentValues cv = new ContentValues();
                cv.put(CHAT_GROUP_NAME, name);
                cv.put(GROUP_NAME_PINYIN, pinyin);
                // The where clause updates the row only while its name is still null or empty. A
                // real name written in the meantime is therefore not overwritten. The group id is
                // matched in full form, as it is stored.
                YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, cv,
                        CHAT_GROUP_ID + " =? and (" +
                                CHAT_GROUP_NAME + " is null or " +
                                CHAT_GROUP_NAME + " =\"\")",
                        new String[]{JUMPHelper.getFullId(chatGroupId)});
                // Updates an already cached instance so readers of the cache see the new name
                // without reloading. If nothing is cached, only the row changes.
                YYChatGroup group = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId);
                if(group != null){
                    group.setChatGroupName(name);
                    group.setGroupNamePinyin(pinyin);
                }
            }
        }
        return name;
    }

    public boolean isSupperChatGroup() {
        return isSupperChatGroup;
    }

    public void setIsSupperChatGroup(boolean supperChatGroup) {
        isSupperChatGroup = supperChatGroup;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int size) {
        this.memberCount = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List<String> getTags() {
        // Returns a new empty list when tags is null. Items added to that list are not kept on the
        // group.
        return tags == null ? new ArrayList<String>() : tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * 获得用户id
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户id
     *
     * @param id
     */
    public void setId(String id) {
        // Sets userId, the owning user, not the group id. getId returns chatGroupId, so setId and
        // getId refer to different fields.
        this.userId = id;
    }

    /**
     * 获得群名称
     *
     * @return
     */
    public String getChatGroupName() {
        // Never returns null. A null or empty name comes back as "". getName and the pinyin checks
        // in the constructors depend on this.
        return TextUtils.isEmpty(chatGroupName) ? "" : chatGroupName;
    }

    /**
     * 设置群名称
     *
     * @param chatGroupName
     */
    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    /**
     * 获得群id
     *
     * @return
     */
    public String getChatGroupId() {
        return chatGroupId;
    }

    /**
     * 设置群id
     *
     * @param chatGroupId
     */
    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    /**
     * 将实体转换为ContentValues
     *
     * @return 实体转换后的ContentValues对象
     */
    public ContentValues toContentValue() {

        // Builds one row of the group table. Ids and the announcement creator are converted to
        // full form, booleans to 1 or 0, and the super flag to its SupperGroupType ordinal. state,
        // activeTs, extraName and tags are not written.
        ContentValues values = new ContentValues();
        values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
        values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getChatGroupId()));
        values.put(CHAT_GROUP_NAME, chatGroupName);
        values.put(CHAT_GROUP_TYPE, getType());
        values.put(IS_SUPPER_CHATGROUP, isSupperChatGroup() ? SupperGroupType.supper.ordinal() : SupperGroupType.common.ordinal());
        values.put(MEMBER_COUNT, getMemberCount());
        values.put(AVATAR, getAvatar());
        values.put(DESCRIPTION, getDescription());
        values.put(GROUP_NAME_PINYIN, getGroupNamePinyin());
        values.put(ANNOUNCEMENT, getAnnouncement());
        values.put(ANNOUNCEMENT_CREATE_TS, getAnnouncementCreateTs());
        values.put(ANNOUNCEMENT_CREATOR, JUMPHelper.getFullId(getAnnouncementCreator()));
        values.put(SAFE_MODE, isSafeMode() ? 1 : 0);
        values.put(MEMBER_ATALL, isIsmemberAtAll() ? 1 : 0);
        values.put(BANNED, isBanned() ? 1 : 0);
        values.put(TS, getTs());
        values.put(MAX_MEMBER_COUNT, getMaxMemberCount());
        return values;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * A group built this way belongs to the user of the current session and has every other field
     * at its default.
     */
    public YYChatGroup() {
        this.userId = YYIMSessionManager.getInstance().getUserId();
    }

    public YYChatGroup(Cursor cursor) {
        // Same as the two-argument form with fillCache true.
        this(cursor, true);
    }

    /**
     * Reads every persisted column, converting ids back to bare form. state is not a column and is
     * always set to STATE_JOIN. When fillCache is true, the instance is cached only if no entry
     * exists for the id, so an existing cached object is kept.
     */
    public YYChatGroup(Cursor cursor, boolean fillCache) {
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
        this.chatGroupName = YMDbUtil.getString(cursor, CHAT_GROUP_NAME);
        this.type = YMDbUtil.getInt(cursor, CHAT_GROUP_TYPE);
        setState(STATE_JOIN);
        this.memberCount = YMDbUtil.getInt(cursor, MEMBER_COUNT);
        this.isSupperChatGroup = YMDbUtil.getInt(cursor, IS_SUPPER_CHATGROUP) == SupperGroupType.supper.ordinal();
        this.avatar = YMDbUtil.getString(cursor, AVATAR);
        this.description = YMDbUtil.getString(cursor, DESCRIPTION);
        this.groupNamePinyin = YMDbUtil.getString(cursor, GROUP_NAME_PINYIN);
        this.announcement = YMDbUtil.getString(cursor, ANNOUNCEMENT);
        this.announcementCreateTs = YMDbUtil.getLong(cursor, ANNOUNCEMENT_CREATE_TS);
        this.announcementCreator = JUMPHelper.getBareId(YMDbUtil.getString(cursor, ANNOUNCEMENT_CREATOR));
        this.isSafeMode = YMDbUtil.getInt(cursor, SAFE_MODE) == 1;
        this.ismemberAtAll = YMDbUtil.getInt(cursor, MEMBER_ATALL) == 1;
        this.isBanned = YMDbUtil.getInt(cursor, BANNED) == 1;
        this.activeTs = YMDbUtil.getLong(cursor, ACTIVE_TS);
        this.ts = YMDbUtil.getLong(cursor, TS);
        this.maxMemberCount = YMDbUtil.getInt(cursor, MAX_MEMBER_COUNT);
        if (fillCache && YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId) == null) {
            YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
        }

    }

    /**
     * Builds the group from a detail reply. The type comes from the local collected-group lookup,
     * and state is set to joined. description is not set here, and the announcement fields are
     * filled only when the packet carries one.
     */
    public YYChatGroup(MUCDetailInfoResultPacket packet) {
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupId = JUMPHelper.getBareId(packet.getFrom());
        this.chatGroupName = packet.getNaturalLanguageName();
        this.setType(YYIMChatManager.getInstance().isCollectedChatGroup(this.chatGroupId) ? COLLECT_TYPE : COMMON_TYPE);
        this.setState(STATE_JOIN);
        this.isSupperChatGroup = packet.isSuperLarge();
        this.memberCount = packet.getNumberOfMembers();
        if (packet.getTag() != null) {
            this.tags = Arrays.asList(packet.getTag());
        }
        // getName goes through getChatGroupName, so a null name yields empty pinyin instead of
        // calling PinYinUtil.
        this.groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil.getSelling(getName());
        AnnouncementEntity announcement = packet.getAnnouncement();
        if (announcement != null) {
            this.announcement = announcement.getContent();
            this.announcementCreateTs = announcement.getTs();
            this.announcementCreator = JUMPHelper.getBareId(announcement.getCreator());
        }
        this.isSafeMode = packet.isSafeModel();
        this.ismemberAtAll = packet.isMemberAtAll();
        this.isBanned = packet.isBanned();
        this.ts = packet.getTs();
        this.avatar = packet.getPhoto();
        this.maxMemberCount = packet.getMaxUsers();
        // Unlike the cursor constructor, this caches without checking first, so it replaces any
        // existing entry for the id with this fresh instance.
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
    }

    /**
     * Builds a list entry from a room item. state is joined only if the local manager already
     * knows the group. The safe-mode, at-all and banned flags are forced false, avatar and
     * description stay null, and the instance is not cached.
     */
    public YYChatGroup(MUCItem mucItem) {
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupName = mucItem.getName();
        this.chatGroupId = JUMPHelper.getBareId(mucItem.getJid());
        this.setType(mucItem.getCollected());
        // Calling this makes the constructor do a lookup through YYIMChatManager for each item
        // built.
        this.setState(YYIMChatManager.getInstance().getChatGroupById(this.chatGroupId) == null ? YYChatGroup.STATE_UNJOIN : YYChatGroup.STATE_JOIN);
        this.isSupperChatGroup = mucItem.isSuperLarge();
        this.memberCount = mucItem.getNumberOfMembers();
        this.groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil.getSelling(getName());
        if (mucItem.getTag() != null) {
            this.tags = Arrays.asList(mucItem.getTag());
        }
        AnnouncementEntity announcement = mucItem.getAnnouncement();
        if (announcement != null) {
            this.announcement = announcement.getContent();
            this.announcementCreateTs = announcement.getTs();
            this.announcementCreator = JUMPHelper.getBareId(announcement.getCreator());
        }
        this.isSafeMode = false;
        this.ismemberAtAll = false;
        this.isBanned = false;
        this.ts = mucItem.getTs();
        this.maxMemberCount = mucItem.getMaxUsers();
    }

    /**
     * Like the MUCItem form, but it takes the flags and photo from the item and replaces the cache
     * entry unconditionally. Tags and description stay unset.
     */
    public YYChatGroup(YYChatGroupList.RoomItemsBean item) {
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupName = item.getName();
        this.chatGroupId = JUMPHelper.getBareId(item.getJid());
        this.setType(item.getCollected());
        this.setState(YYIMChatManager.getInstance().getChatGroupById(this.chatGroupId) == null ? YYChatGroup.STATE_UNJOIN : YYChatGroup.STATE_JOIN);
        this.isSupperChatGroup = item.isSuperLarge();
        this.memberCount = item.getNumberOfMembers();
        this.groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil.getSelling(getName());
        AnnouncementEntity announcement = item.getAnnouncement();
        if (announcement != null) {
            this.announcement = announcement.getContent();
            this.announcementCreateTs = announcement.getTs();
            this.announcementCreator = JUMPHelper.getBareId(announcement.getCreator());
        }
        this.isSafeMode = item.isSafeModel();
        this.ismemberAtAll = item.isMemberAtAll();
        this.isBanned = item.isBanned();
        this.ts = item.getTs();
        this.avatar = item.getPhoto();
        this.maxMemberCount = item.getMaxUsers();
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
    }

    /**
     * The id is reduced with StringUtils.parseBareName, not JUMPHelper.getBareId. Counts, flags
     * and ts are zeroed, and the result is not cached.
     */
    public YYChatGroup(String chatGroupId, String chatGroupName) {
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupName = chatGroupName;
        this.chatGroupId = StringUtils.parseBareName(chatGroupId);
        this.setType(YYIMChatManager.getInstance().isCollectedChatGroup(this.chatGroupId) ? COLLECT_TYPE : COMMON_TYPE);
        this.setState(STATE_JOIN);
        this.isSupperChatGroup = false;
        this.memberCount = 0;
        this.groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil.getSelling(getName());
        this.isSafeMode = false;
        this.ismemberAtAll = false;
        this.isBanned = false;
        this.ts = 0;
        this.maxMemberCount = 0;
    }

    /**
     * For CHAT_GROUP_MEMBER_AND_GROUP_INFO_CURSOR_TYPE, this reads the same columns as the plain
     * cursor constructor plus "fn" into extraName. It caches only when no entry exists. For any
     * other type, even userId stays null.
     */
    public YYChatGroup(Cursor cursor, int cursorType) {
        switch (cursorType) {
            case CHAT_GROUP_MEMBER_AND_GROUP_INFO_CURSOR_TYPE:
                this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
                this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
                this.chatGroupName = YMDbUtil.getString(cursor, CHAT_GROUP_NAME);
                this.type = YMDbUtil.getInt(cursor, CHAT_GROUP_TYPE);
                setState(STATE_JOIN);
                this.memberCount = YMDbUtil.getInt(cursor, MEMBER_COUNT);
                this.isSupperChatGroup = YMDbUtil.getInt(cursor, IS_SUPPER_CHATGROUP) == SupperGroupType.supper.ordinal();
                this.avatar = YMDbUtil.getString(cursor, AVATAR);
                this.description = YMDbUtil.getString(cursor, DESCRIPTION);
                this.groupNamePinyin = YMDbUtil.getString(cursor, GROUP_NAME_PINYIN);
                this.announcement = YMDbUtil.getString(cursor, ANNOUNCEMENT);
                this.announcementCreateTs = YMDbUtil.getLong(cursor, ANNOUNCEMENT_CREATE_TS);
                this.announcementCreator = JUMPHelper.getBareId(YMDbUtil.getString(cursor, ANNOUNCEMENT_CREATOR));
                this.isSafeMode = YMDbUtil.getInt(cursor, SAFE_MODE) == 1;
                this.ismemberAtAll = YMDbUtil.getInt(cursor, MEMBER_ATALL) == 1;
                this.isBanned = YMDbUtil.getInt(cursor, BANNED) == 1;
                this.activeTs = YMDbUtil.getLong(cursor, ACTIVE_TS);
                this.ts = YMDbUtil.getLong(cursor, TS);
                this.extraName = YMDbUtil.getString(cursor, "fn");
                this.maxMemberCount = YMDbUtil.getInt(cursor, MAX_MEMBER_COUNT);
                if (YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(this.chatGroupId) == null) {
                    YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public String getName() {
        return getChatGroupName();
    }

    @Override
    public String getId() {
        return getChatGroupId();
    }

    @Override
    public String getIcon() {
        return getAvatar();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Reports the stored count, which can differ from the at most five users returned by getUsers.
     */
    @Override
    public int getSize() {
        return memberCount;
    }

    @Override
    public List<IUser> getUsers() {
        // Queries the members again on every call, limited to five. The result of
        // getChatGroupMemberByid is used without a null check.
        return (List<IUser>) YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId(), 5).getUsers();
    }

    /**
     * True only for STATE_JOIN. Groups built from the plain cursor, the detail packet and the
     * two-string form always report joined.
     */
    public boolean isJoined() {
        return state == YYChatGroup.STATE_JOIN;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    @Override
    public String toString() {
        // Prints only identity and count fields. Announcement, avatar and flags other than the
        // super flag are left out.
        return "YYChatGroup{" +
                "userId='" + userId + '\'' +
                ", chatGroupName='" + chatGroupName + '\'' +
                ", chatGroupId='" + chatGroupId + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", memberCount=" + memberCount +
                ", maxMemberCount=" + maxMemberCount +
                ", isSupperChatGroup=" + isSupperChatGroup +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYChatGroup)) return false;
        if (!super.equals(o)) return false;

        YYChatGroup that = (YYChatGroup) o;

        if (getState() != that.getState()) return false;
        if (getType() != that.getType()) return false;
        if (getMemberCount() != that.getMemberCount()) return false;
        if (getMaxMemberCount() != that.getMaxMemberCount()) return false;
        if (isSupperChatGroup() != that.isSupperChatGroup()) return false;
        if (getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null) return false;
        if (getChatGroupName() != null ? !getChatGroupName().equals(that.getChatGroupName()) : that.getChatGroupName() != null)
            return false;
        return getChatGroupId() != null ? getChatGroupId().equals(that.getChatGroupId()) : that.getChatGroupId() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, through the getters, so objects that are
        // equal get the same hash.
        int result = super.hashCode();
        result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
        result = 31 * result + (getChatGroupName() != null ? getChatGroupName().hashCode() : 0);
        result = 31 * result + (getChatGroupId() != null ? getChatGroupId().hashCode() : 0);
        result = 31 * result + getState();
        result = 31 * result + getType();
        result = 31 * result + getMemberCount();
        result = 31 * result + getMaxMemberCount();
        result = 31 * result + (isSupperChatGroup() ? 1 : 0);
        return result;
    }

}
