/*
 * Holds a public account's profile and maps it to and from a local table whose column names are
 * the string constants. An instance is built from a cursor row or from one of three server record
 * types. The cursor constructor and the three record constructors register the object in the
 * shared YYIMEntityCacheManager under its account id; the cursor constructor can make this
 * conditional. Follow state depends on the source: a cursor row is always followed, while a server
 * record is followed only if the local table already has its id. toContentValues gives the row to
 * write back, and IUser maps id and icon to account id and photo.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.pubaccount.YYLoadPubaccounts;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.PinYinUtil;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号实体。
 */
public class YYPubAccount extends BaseEntity implements BaseColumns, IUser {

    private static final long serialVersionUID = -2708487067623822469L;

    /**
     * Column names of the local table, read by the cursor constructor and written by
     * toContentValues; renaming one changes which column is read or written.
     */
    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String NAME = "name";
    public static final String PHOTO = "photo";
    public static final String TYPE = "TYPE";
    public static final String GROUP = "agroup";
    public static final String PUBACCOUNT_NAME_PINYIN = "PUBACCOUNT_NAME_PINYIN";
    public static final String MESSAGE_MODEL = "messageModel";
    public static final String MENU_INFO = "menu_info";
    public static final String MENU_TS = "menu_ts";

    public static final String PUBACCOUNT_TAG = "pubaccount_tag";
    public static final String BUSINESS_ID = "businessId";

    /**
     * 公众号搜索状态：未关注
     */
    public static final int STATE_UNFOLLOW = 0;
    /**
     * 公众号搜索状态：已关注
     */
    public static final int STATE_FOLLOWED = 1;
    /**
     * accountId is also the cache key and the IUser id.
     */
    private String name;
    private String photo;
    private String accountId;
    private String userId;
    /**
     * the state of an account.
     */
    private int state;
    /**
     * the type of an account.
     */
    private int type;
    /**
     * 订阅号
     */
    public static final int TYPE_SUBSCRIBE = 1;
    /**
     * 广播号
     */
    public static final int TYPE_BROADCAST = 2;
    /**
     *  标签
     */
    private List<String> tags;


    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * 分组
     */
    private String group;
    /**
     * 名称拼音
     */
    private String namePinyin;
    /**
     * 公众号标识
     */
    private String businessId;

    /**
     * Empty instance; nothing is cached.
     */
    public YYPubAccount() {
    }

    /**
     * Sets only id and name. state stays 0, which equals STATE_UNFOLLOW, and nothing is cached.
     */
    public YYPubAccount(String accountId, String accountName) {
        this.accountId = accountId;
        this.name = accountName;
    }

    /**
     * Always refreshes the cache entry for the row's account id.
     */
    public YYPubAccount(Cursor cursor) {
        this(cursor, true);
    }

    /**
     * Maps the row at the cursor's current position. State is set to STATE_FOLLOWED without
     * reading a column, so any stored row counts as followed. Account and user ids pass through
     * JUMPHelper.getBareId, which pairs with getFullId in toContentValues.
     */
    public YYPubAccount(Cursor cursor, boolean isUpdateCache) {
        setName(YMDbUtil.getString(cursor, YYPubAccount.NAME));
        setPhoto(YMDbUtil.getString(cursor, YYPubAccount.PHOTO));
        setAccountId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYPubAccount.ACCOUNT_ID)));
        setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYPubAccount.USER_ID)));
        setState(STATE_FOLLOWED);
        setType(YMDbUtil.getInt(cursor, YYPubAccount.TYPE));
        setGroup(YMDbUtil.getString(cursor, YYPubAccount.GROUP));
        setNamePinyin(YMDbUtil.getString(cursor, YYPubAccount.PUBACCOUNT_NAME_PINYIN));
        setBusinessId(YMDbUtil.getString(cursor, YYPubAccount.BUSINESS_ID));
        // When isUpdateCache is false, the object is cached only if no entry exists for the id, so
        // an existing cached instance is kept. This runs last because the key, accountId, must
        // already be set.
        if (isUpdateCache ||
                YYIMEntityCacheManager.getInstance().safeGetPubAccountCache(getAccountId()) == null)
            YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.pubaccount, getAccountId(), this);

    }
    /**
     * Builds from a server account record; userId is taken from the current session, not from the
     * record.
     */
    public YYPubAccount(YYPubAccountInfo.DataBean accountInfo){
        setName(accountInfo.getName());
        setPhoto(accountInfo.getPhoto());
        setAccountId(JUMPHelper.getBareId(accountInfo.getJid()));
        setUserId(YYIMSessionManager.getInstance().getUserId());
        // Follow state comes from looking the id up in the local table: no row means unfollowed.
        // It must run after setAccountId, because the lookup uses that id.
        if (YYIMChatDBUtil.queryPubAccount(getAccountId()) == null)
            setState(STATE_UNFOLLOW);
        else {
            setState(STATE_FOLLOWED);
        }
        this.type=accountInfo.getType();
        // Tags are copied into a new list, so later changes to the record's list do not reach this
        // object; a null tag list leaves tags null.
        if (accountInfo.getTag()!=null){
            this.tags=new ArrayList<String>(accountInfo.getTag());
        }
        this.group=accountInfo.getGroup();
        // A null or empty name stores an empty pinyin string instead of calling PinYinUtil.
        this.namePinyin=TextUtils.isEmpty(getName())?"":PinYinUtil.getSelling(getName());
        this.businessId=accountInfo.getBusinessId();
        // Replaces any cached instance for this id unconditionally.
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.pubaccount, getAccountId(), this);

    }

    /**
     * Follows the same steps as the YYPubAccountInfo.DataBean constructor, applied to a
     * PubaccountItem.
     */
    public YYPubAccount(PubaccountItem pubaccountItem) {
        setName(pubaccountItem.getName());
        setPhoto(pubaccountItem.getPhoto());
        setAccountId(JUMPHelper.getBareId(pubaccountItem.getJid()));
        setUserId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMChatDBUtil.queryPubAccount(getAccountId()) == null)
            setState(STATE_UNFOLLOW);
        else {
            setState(STATE_FOLLOWED);
        }
        this.type=pubaccountItem.getType();
        if (pubaccountItem.getTag()!=null){
            this.tags=new ArrayList<String>(pubaccountItem.getTag());
        }
        this.group=pubaccountItem.getGroup();
        this.namePinyin=TextUtils.isEmpty(getName())?"":PinYinUtil.getSelling(getName());
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.pubaccount, getAccountId(), this);

    }

    public YYPubAccount(YYLoadPubaccounts.ListBean accountInfo) {
        setName(accountInfo.getName());
        setPhoto(accountInfo.getPhoto());
        setAccountId(JUMPHelper.getBareId(accountInfo.getJid()));
        setUserId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMChatDBUtil.queryPubAccount(getAccountId()) == null)
            setState(STATE_UNFOLLOW);
        else {
            setState(STATE_FOLLOWED);
        }
        this.type = accountInfo.getType();
        if (accountInfo.getTag() != null) {
            this.tags = new ArrayList<String>(accountInfo.getTag());
        }
        this.group = accountInfo.getGroup();
        this.namePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil.getSelling(getName());
        this.businessId = accountInfo.getBusinessId();
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.pubaccount, getAccountId(), this);
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    /**
     * Never returns null. When tags is unset, a fresh empty list is returned, and anything added
     * to it is not kept.
     */
    public List<String> getTags() {
        return tags==null?new ArrayList<String>():tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Builds the row for the local table from the current fields. Ids are written through
     * JUMPHelper.getFullId, and the cursor constructor reads them back through getBareId, so
     * change both sides together. State and tags are not stored.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(YYPubAccount.USER_ID, JUMPHelper.getFullId(getUserId()));
        values.put(YYPubAccount.ACCOUNT_ID, JUMPHelper.getFullId(getAccountId()));
        values.put(YYPubAccount.PHOTO, getPhoto());
        values.put(YYPubAccount.NAME, getName());
        values.put(YYPubAccount.TYPE, getType());
        values.put(YYPubAccount.GROUP, getGroup());
        values.put(YYPubAccount.PHOTO, getPhoto());
        values.put(YYPubAccount.PUBACCOUNT_NAME_PINYIN, getNamePinyin());
        values.put(YYPubAccount.BUSINESS_ID, getBusinessId());

        return values;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The IUser id is the account id, which every constructor except the two-argument one sets
     * after passing it through getBareId.
     */
    @Override
    public String getId() {
        return getAccountId();
    }

    @Override
    public String getIcon() {
        return getPhoto();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * True only for STATE_FOLLOWED; the default 0 reads as unfollowed.
     */
    public boolean isFollowed() {
        return state == STATE_FOLLOWED;
    }

    /**
     * True only for TYPE_SUBSCRIBE; TYPE_BROADCAST and any other value return false.
     */
    public boolean isSubscribeAccount() {
        return type == TYPE_SUBSCRIBE;
    }

    @Override
    public String toString() {
        return "YYPubAccount{" +
                "name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userId='" + userId + '\'' +
                ", state=" + state +
                ", type=" + type +
                '}';
    }

    /**
     * Requires super.equals to pass, then compares state, type, name, photo, accountId and userId,
     * with null matching only null. Group, tags, namePinyin and businessId are ignored, so objects
     * differing only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYPubAccount)) return false;
        if (!super.equals(o)) return false;

        YYPubAccount that = (YYPubAccount) o;

        if (getState() != that.getState()) return false;
        if (getType() != that.getType()) return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getPhoto() != null ? !getPhoto().equals(that.getPhoto()) : that.getPhoto() != null)
            return false;
        if (getAccountId() != null ? !getAccountId().equals(that.getAccountId()) : that.getAccountId() != null)
            return false;
        return getUserId() != null ? getUserId().equals(that.getUserId()) : that.getUserId() == null;

    }

    /**
     * Starts from super.hashCode and folds in the six fields that equals compares, using
     * multiplier 31 and counting a null string as 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getPhoto() != null ? getPhoto().hashCode() : 0);
        result = 31 * result + (getAccountId() != null ? getAccountId().hashCode() : 0);
        result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
        // State and type are added as plain ints. For example, with r as the result after userId,
        // state 1 and type 2 give 31*(31*r+1)+2.
        result = 31 * result + getState();
        result = 31 * result + getType();
        return result;
    }
}
