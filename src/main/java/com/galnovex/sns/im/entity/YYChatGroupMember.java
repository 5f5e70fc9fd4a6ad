/*
 * Represents one member of a group chat as seen by the current session user. It can be built from
 * five sources: a protocol MucMemberItem, a JSON item, two list beans, or database Cursor rows.
 * Name and photo are stored through BaseEntity.setFieldValue, but the getters read them from the
 * attached YYUser, so display data depends on that user being set. Reading a Cursor row can also
 * trigger YYIMChatManager.loadUser when the joined user data is missing or stale. toContentValues
 * writes the member back with full-form ids, and isOwner/isAdmin compare the stored affiliation
 * against MucMemberItem.Affiliation values.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupList;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import org.json.JSONObject;

/**
 * MUC 成员信息
 */
public class YYChatGroupMember extends BaseEntity implements BaseColumns, IUser {

    /**
     * Column keys shared by the Cursor constructors and toContentValues; JOIN_DATE is uppercase,
     * unlike the others, and the table column must use that exact spelling.
     */
    public static final String USER_ID = "user_id";
    public static final String MEMBER_ID = "id";
    public static final String MEMBER_NAME = "name";
    public static final String MEMBER_PHOTO = "photo";
    public static final String CHAT_GROUP_ID = "chat_group_id";
    public static final String AFFILIATION = "affiliation";
    public static final String BANNED_BLACK_LIST = "banned_black_list";
    public static final String BANNED_WHITE_LIST = "banned_white_list";
    public static final int BANED = 0;
    public static final String JOIN_DATE = "JOIN_DATE";
    public static final String ASSIGN_ADMIN_TIME = "assign_admin_time";

    private static final long serialVersionUID = -5759566688707179330L;
    /**
     * 用户Id
     */
    private String userId;
    /**
     * 成员Id
     */
    private String memberId;
    /**
     * 群组Id
     */
    private String chatGroupId;

    /**
     * 是否被阻止
     */
    private int bannedBlack;

    /**
     * 是否被允许
     */
    private int bannedWhite;

    /**
     * 管理员分配时间
     */
    private long assignAdminTime;

    /**
     * No constructor sets order and toContentValues does not write it, but equals and hashCode
     * include it, so two otherwise identical members with different orders are unequal.
     */
    private int order;

    public YYChatGroupMember() {
    }

    /**
     * No constructor sets the banned black and white values, and toContentValues does not persist
     * them; they change only through these setters.
     */
    public int getBannedBlackList() {
        return bannedBlack;
    }

    public void setBannedBlackList(int bannedBlack) {
        this.bannedBlack = bannedBlack;
    }

    public int getBannedWhiteList() {
        return bannedWhite;
    }

    public void setBannedWhiteList(int bannedWhite) {
        this.bannedWhite = bannedWhite;
    }

    public long getAssignAdminTime() {
        return assignAdminTime;
    }

    public void setAssignAdminTime(long assignAdminTime) {
        this.assignAdminTime = assignAdminTime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    /**
     * 成员角色
     */
    private int affiliation;

    /**
     * 成员加入日期
     */
    private long joinDate;

    public int getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(int affiliation) {
        this.affiliation = affiliation;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    public boolean isOwner() {
        return affiliation == MucMemberItem.Affiliation.owner.getValue();
    }

    /**
     * Returns true for owners as well, so code that needs admins only must also test !isOwner().
     */
    public boolean isAdmin() {
        return affiliation == MucMemberItem.Affiliation.admin.getValue() || isOwner();
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    public YYUser getUser() {
        return user;
    }

    /**
     * 成员信息
     */
    private YYUser user;

    /**
     * Affiliation stays 0 when the protocol item has none, and joinDate becomes 0 when the item
     * has no join date; otherwise it is the Date's epoch milliseconds.
     */
    public YYChatGroupMember(MucMemberItem member, String chatGroupId) {
        this.memberId = JUMPHelper.getBareId(member.getJid());
        setFieldValue(MEMBER_PHOTO, member.getPhoto());
        setFieldValue(MEMBER_NAME, member.getName());
        this.chatGroupId = chatGroupId;
        this.userId = YYIMSessionManager.getInstance().getUserId();
        if (member.getAffiliation() != null) {
            this.affiliation = member.getAffiliation().getValue();
        }
        if (member.getJoinDate() == null) {
            this.joinDate = 0;
        } else {
            this.joinDate = member.getJoinDate().getTime();
        }
        this.assignAdminTime = member.getAssignAdminTime();
    }

    /**
     * Missing JSON keys fall back to the opt* defaults ("" for strings, 0 for numbers), and the
     * optInt result goes straight to Affiliation.valueOf; joinDate comes from the
     * "messageVersionWhenJoin" key.
     */
    public YYChatGroupMember(JSONObject jsonItem, String mucId) {
        this.memberId = JUMPHelper.getBareId(jsonItem.optString("jid"));
        setFieldValue(MEMBER_NAME, jsonItem.optString("name"));
        this.chatGroupId = mucId;
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.affiliation = MucMemberItem.Affiliation.valueOf(jsonItem.optInt("affiliation")).getValue();
        this.joinDate = jsonItem.optLong("messageVersionWhenJoin");
        this.assignAdminTime = jsonItem.optLong("assignAdminTime");
    }

    /**
     * This source sets no photo; affiliation is converted only when present and otherwise stays 0.
     */
    public YYChatGroupMember(YYChatGroupList.RoomItemsBean.MembersBean member, String mucId) {
        this.memberId = JUMPHelper.getBareId(member.getJid());
        setFieldValue(MEMBER_NAME, member.getName());
        this.chatGroupId = mucId;
        this.userId = YYIMSessionManager.getInstance().getUserId();
        if (member.getAffiliation() != null) {
            this.affiliation = MucMemberItem.Affiliation.valueOf(member.getAffiliation()).getValue();
        }
        this.joinDate = member.getMessageVersionWhenJoin();
        this.assignAdminTime = member.getAssignAdminTime();
    }

    /**
     * Expects a joined row holding both the member columns and the columns that the YYUser(cursor)
     * constructor reads.
     */
    public YYChatGroupMember(Cursor cursor) {
        this.memberId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, MEMBER_ID));
        setFieldValue(MEMBER_PHOTO, YMDbUtil.getString(cursor, MEMBER_PHOTO));
        setFieldValue(MEMBER_NAME, YMDbUtil.getString(cursor, MEMBER_NAME));
        this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        this.user = new YYUser(cursor);

        // An empty user id means the row carried no user data, so the member id is copied into the
        // user and a load is requested; otherwise a load is requested only when the user's date
        // fails JUMPHelper.isDateInOneDay. Either way, loadUser may run once per row while a
        // caller walks the cursor.
        if (TextUtils.isEmpty(user.getId())) {
            user.setUserId(this.memberId);
            YYIMChatManager.getInstance().loadUser(this.memberId);
        } else {
            if (user != null && !JUMPHelper.isDateInOneDay(user.getDate())) {
                YYIMChatManager.getInstance().loadUser(this.memberId);
            }
        }
        this.affiliation = YMDbUtil.getInt(cursor, AFFILIATION);
        this.joinDate = YMDbUtil.getLong(cursor, JOIN_DATE);
        this.assignAdminTime = YMDbUtil.getLong(cursor, ASSIGN_ADMIN_TIME);
    }


    /**
     * Maps an alternate column layout where the photo is "avatar", the name is "fn" and the user
     * id is "jid"; only type 0 is handled, and any other type leaves every field at its default.
     * Affiliation and dates are not read here.
     */
    public YYChatGroupMember(Cursor cursor, int type) {
        switch (type) {
            case 0:
                this.memberId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, MEMBER_ID));
                setFieldValue(MEMBER_PHOTO, YMDbUtil.getString(cursor, "avatar"));
                setFieldValue(MEMBER_NAME, YMDbUtil.getString(cursor, "fn"));
                this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
                this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "jid"));
                this.user = new YYUser(cursor);
                break;
        }
    }

    /**
     * Same mapping as the list-bean constructor above, but this source also carries a photo.
     */
    public YYChatGroupMember(YYChatGroupMembers.Member member, String mucId) {
        this.memberId = JUMPHelper.getBareId(member.getId());
        setFieldValue(MEMBER_PHOTO, member.getPhoto());
        setFieldValue(MEMBER_NAME, member.getName());
        this.chatGroupId = mucId;
        this.userId = YYIMSessionManager.getInstance().getUserId();
        if (member.getAffiliation() != null) {
            this.affiliation = MucMemberItem.Affiliation.valueOf(member.getAffiliation()).getValue();
        }
        this.joinDate = member.getMessageversionwhenjoin();
        this.assignAdminTime = member.getAssignAdminTime();
    }

    /**
     * Falls back to the attached user's id when memberId is empty, so memberId "" with a user
     * whose id is "u1" yields "u1"; with no user it yields null.
     */
    public String getMemberId() {
        if (TextUtils.isEmpty(this.memberId)) {
            return user == null ? null : user.getUserId();
        } else {
            return this.memberId;
        }

    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reads the avatar from the attached YYUser and returns "" rather than null when there is no
     * user or the avatar is empty.
     */
    public String getMemebrPhoto() {
        return getUser() == null ? "" : (TextUtils.isEmpty(getUser().getAvatar()) ? "" : getUser().getAvatar());
    }

    public void setMemberPhoto(String memberName) {
        setFieldValue(MEMBER_PHOTO, memberName);
    }

    /**
     * Like the photo getter, this reads the name from the YYUser (getOnlyName) and returns "" when
     * it is absent.
     */
    public String getMemberName() {
        return getUser() == null ? "" : TextUtils.isEmpty(getUser().getOnlyName()) ? "" : getUser().getOnlyName();
    }

    public void setMemberName(String memberName) {
        setFieldValue(MEMBER_NAME, memberName);
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    /**
     * The IUser methods delegate to the member getters, so avatar and name views see the same
     * values that toContentValues stores.
     */
    @Override
    public String getName() {
        return getMemberName();
    }

    @Override
    public String getId() {
        return getMemberId();
    }

    @Override
    public String getIcon() {
        return getMemebrPhoto();
    }

    /**
     * The name and photo written here come from the attached user and are "" when there is none;
     * order, the banned values and the _ID column are not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(MEMBER_ID, JUMPHelper.getFullId(getMemberId()));
        values.put(MEMBER_NAME, getName());
        values.put(MEMBER_PHOTO, getMemebrPhoto());
        values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getChatGroupId()));
        values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
        values.put(AFFILIATION, getAffiliation());
        values.put(JOIN_DATE, getJoinDate());
        values.put(ASSIGN_ADMIN_TIME, getAssignAdminTime());
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match, so a subclass instance is never equal to this one;
        // assignAdminTime is not compared, and hashCode also leaves it out.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        YYChatGroupMember member = (YYChatGroupMember) o;

        if (affiliation != member.affiliation) return false;
        if (order != member.order) return false;
        if (joinDate != member.joinDate) return false;
        if (memberId != null ? !memberId.equals(member.memberId) : member.memberId != null)
            return false;
        if (chatGroupId != null ? !chatGroupId.equals(member.chatGroupId) : member.chatGroupId != null)
            return false;
        if (userId != null ? !userId.equals(member.userId) : member.userId != null) return false;
        return user != null ? user.equals(member.user) : member.user == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
        result = 31 * result + (chatGroupId != null ? chatGroupId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + affiliation;
        result = 31 * result + order;
        // Folds the 64-bit joinDate into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (joinDate ^ (joinDate >>> 32));
        return result;
    }
}
