package com.galnovex.chaoke.base.esn.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galnovex.chaoke.base.esn.data.UserData;
import java.io.Serializable;
import org.json.JSONException;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "contacts_member")
public class ContactsMember implements Serializable {

    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String orgName;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private int qzID;
    @DatabaseField
    private String instanceId;
    @DatabaseField
    private String workPhone;
    @DatabaseField
    private String deptId;
    @DatabaseField
    private String memberId;
    @DatabaseField
    private String mobile;
    @DatabaseField(generatedId = true)
    private String primaryKey;
    @DatabaseField
    private String enable;
    @DatabaseField
    private int startId;
    @DatabaseField
    private boolean admin;
    @DatabaseField
    private String email;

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

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public boolean isAdmin() {
        return admin;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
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
