package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's card, as the IM server sends it and the user table keeps it.
 */
public class YYUser implements IUser, Serializable {

    public static final String JID = "jid";
    public static final String NAME = "fn";
    public static final String AVATAR = "avatar";
    public static final String EMAIL = "email";
    public static final String MOBILE = "phone";
    public static final String TELPHONE = "telphone";
    public static final String GENDER = "gender";
    public static final String TITLE = "title";
    public static final String ORG_ID = "org_id";
    public static final String ORG_NAME = "org_name";
    public static final String ORG_UNIT = "org_unit";
    public static final String ADDRESS = "address";
    public static final String DESC = "desc";
    public static final String JOB_NUM = "job_num";
    public static final String DATE = "date";
    public static final String MOBILE_VISIABLE = "mobile_visiable";
    public static final String IS_ADMIN = "is_admin";

    private String userId;
    private String name;
    private String avatar;
    private String email;
    private String mobile;
    private String telPhone;
    private String gender;
    private String title;
    private String orgId;
    private String org_name;
    private String org_unit;
    private String address;
    private String desc;
    private String jobNum;
    private long date;
    private String mobileVisiable;
    private String isAdmin;
    private List<String> tags = new ArrayList<String>();

    public YYUser() {
    }

    public YYUser(Cursor cursor) {
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, JID));
        this.name = YMDbUtil.getString(cursor, NAME);
        this.avatar = YMDbUtil.getString(cursor, AVATAR);
        this.email = YMDbUtil.getString(cursor, EMAIL);
        this.mobile = YMDbUtil.getString(cursor, MOBILE);
        this.telPhone = YMDbUtil.getString(cursor, TELPHONE);
        this.gender = YMDbUtil.getString(cursor, GENDER);
        this.title = YMDbUtil.getString(cursor, TITLE);
        this.orgId = YMDbUtil.getString(cursor, ORG_ID);
        this.org_name = YMDbUtil.getString(cursor, ORG_NAME);
        this.org_unit = YMDbUtil.getString(cursor, ORG_UNIT);
        this.address = YMDbUtil.getString(cursor, ADDRESS);
        this.desc = YMDbUtil.getString(cursor, DESC);
        this.jobNum = YMDbUtil.getString(cursor, JOB_NUM);
        this.date = YMDbUtil.getLong(cursor, DATE);
        this.mobileVisiable = YMDbUtil.getString(cursor, MOBILE_VISIABLE);
        this.isAdmin = YMDbUtil.getString(cursor, IS_ADMIN);
    }

    /** From the card the server sent. */
    public YYUser(VCardEntity entity) {
        this.userId = JUMPHelper.getBareId(entity.getUsername());
        this.name = entity.getNickname();
        this.avatar = entity.getPhoto();
        this.email = entity.getEmail();
        this.mobile = entity.getMobile();
        this.telPhone = entity.getTelephone();
        this.gender = entity.getGender();
        this.title = entity.getPosition();
        this.org_name = entity.getOrganization();
        this.org_unit = entity.getUnit();
        this.address = entity.getLocation();
        this.desc = entity.getRemarks();
        this.jobNum = entity.getNumber();
        if (entity.getTags() != null) {
            this.tags = new ArrayList<String>(entity.getTags());
        }
        this.date = System.currentTimeMillis();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(JID, JUMPHelper.getFullId(userId));
        values.put(NAME, name);
        values.put(AVATAR, avatar);
        values.put(EMAIL, email);
        values.put(MOBILE, mobile);
        values.put(TELPHONE, telPhone);
        values.put(GENDER, gender);
        values.put(TITLE, title);
        values.put(ORG_ID, orgId);
        values.put(ORG_NAME, org_name);
        values.put(ORG_UNIT, org_unit);
        values.put(ADDRESS, address);
        values.put(DESC, desc);
        values.put(JOB_NUM, jobNum);
        values.put(DATE, date);
        values.put(MOBILE_VISIABLE, mobileVisiable);
        values.put(IS_ADMIN, isAdmin);
        return values;
    }

    /** The card to send when the user changes his own data. */
    public VCardEntity toVcardEntity() {
        VCardEntity entity = new VCardEntity();
        entity.setUsername(JUMPHelper.getFullId(userId));
        entity.setNickname(name);
        entity.setPhoto(avatar);
        entity.setEmail(email);
        entity.setMobile(mobile);
        entity.setTelephone(telPhone);
        entity.setGender(gender);
        entity.setPosition(title);
        entity.setOrganization(org_name);
        entity.setUnit(org_unit);
        entity.setLocation(address);
        entity.setRemarks(desc);
        entity.setNumber(jobNum);
        entity.setTags(tags);
        return entity;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public String getName() {
        return TextUtils.isEmpty(name) ? userId : name;
    }

    /** The name as stored, without falling back to the id. */
    public String getOnlyName() {
        return name;
    }

    @Override
    public String getIcon() {
        return avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getOrg_unit() {
        return org_unit;
    }

    public long getDate() {
        return date;
    }

    public String getMobileVisiable() {
        return mobileVisiable;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? new ArrayList<String>() : tags;
    }
}
