package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;

/**
 * A member of a space as the contacts database keeps it (table contacts_member, columns and JSON
 * keys in snake case). The key is member_id + "_" + qz_id, set by ContactsMemberDb; "id" is the
 * server's running number that the full download pages by (the start id).
 */
@DatabaseTable(tableName = "contacts_member")
public class ContactsMember implements Serializable {

    @DatabaseField(id = true, columnName = "member_id_qz_id")
    @SerializedName("member_id_qz_id")
    private String primaryKey;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "user_name")
    @SerializedName("user_name")
    private String userName;
    @DatabaseField(columnName = "org_name")
    @SerializedName("org_name")
    private String orgName;
    @DatabaseField(columnName = "dept_name")
    @SerializedName("dept_name")
    private String deptName;
    @DatabaseField(columnName = "qz_id")
    @SerializedName("qz_id")
    private int qzID;
    @DatabaseField(columnName = "instance_id")
    @SerializedName("instance_id")
    private String instanceId;
    @DatabaseField(columnName = "work_phone")
    @SerializedName("work_phone")
    private String workPhone;
    @DatabaseField(columnName = "work_mobile")
    @SerializedName("work_mobile")
    private String workMobile;
    @DatabaseField(columnName = "dept_id")
    @SerializedName("dept_id")
    private String deptId;
    @DatabaseField(columnName = "member_id")
    @SerializedName("member_id")
    private String memberId;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "pinyin")
    private String pinyin;
    @DatabaseField(columnName = "short_pinyin")
    @SerializedName("short_pinyin")
    private String shortPinyin;
    @DatabaseField(columnName = "certification")
    private int certification;
    @DatabaseField(columnName = "certification_created")
    @SerializedName("certification_created")
    private long certificationCreated;
    @DatabaseField(columnName = "enable")
    private String enable;
    @DatabaseField(columnName = "id")
    @SerializedName("id")
    private int startId;
    @DatabaseField(columnName = "is_admin")
    @SerializedName("is_admin")
    private boolean admin;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getQzID() {
        return qzID;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getEnable() {
        return enable;
    }

    public int getStartId() {
        return startId;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setQzID(int qzID) {
        this.qzID = qzID;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The member as the contact lists show it, or null if it cannot be built. */
    public UserData parseToUserData() {
        try {
            return UserData.newInstance(memberId, name, avatar);
        } catch (JSONException e) {
            return null;
        }
    }
}
