/*
 * Maps one member both to an ORMLite table row and to the JSON the server sends: @SerializedName
 * names each JSON key and @DatabaseField each column. The row key id is generated by the database,
 * while member_id is a required column holding the server's member id. The full constructor fills
 * every field that has a JSON key; id stays null until the row is saved, and enable keeps its
 * default of YES. The rest of the class is plain accessors.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CommonUser implements Serializable {
    public static final String TABLE_NAME = "commonuser";
    /**
     * Column names for building queries. Each one matches the column of the field it names,
     * MOBILE_VISIBILE included.
     */
    public static final class Columns {
        public static final String ID = "id";
        public static final String MEMBER_ID = "member_id";
        public static final String AVATAR = "avatar";
        public static final String NAME = "name";
        public static final String MOBILE = "mobile";
        public static final String MOBILE_VISIBILE = "mobile_visible";
        public static final String PINYIN = "pinyin";
        public static final String JIANPIN = "jianpin";
        public static final String QZ_ID = "qz_id";
        public static final String ENTERPRISE_ID="enterprise_id";
        public static final String ENABLE = "enable";
        public static final String ORG_NAME="org_name";
    }
    /**
     * Values for the enable column. New objects start with YES.
     */
    public static class Enable {
        public static final int NO = 0;
        public static final int YES = 1;
    }

    /**
     * Assigned by the database on insert, so a new object's id is null until it is saved.
     */
    @DatabaseField(canBeNull = false, generatedId = true)
    private Integer id;

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * A required column, unlike id. The constructor boxes its int memberId into it.
     */
    @SerializedName("member_id")
    @DatabaseField(canBeNull = false, columnName = Columns.MEMBER_ID)
    private Integer member_id;

    @SerializedName("name")
    @DatabaseField(columnName = Columns.NAME)
    private String name;

    @SerializedName("avatar")
    @DatabaseField(columnName = Columns.AVATAR)
    private String avatar;

    @SerializedName("email")
    @DatabaseField(columnName = "email")
    private String email;

    @SerializedName("mobile")
    @DatabaseField(columnName = Columns.MOBILE)
    private String mobile;
    
    @SerializedName("is_admin")
    @DatabaseField(columnName = "is_admin")
    private int is_admin;

    /**
     * Both the JSON key and the column are mobile_visible, matching Columns.MOBILE_VISIBILE.
     */
    @SerializedName("mobile_visible")
    @DatabaseField(columnName = "mobile_visible")
    private String mobile_visibile;

    @SerializedName("is_out_mail")
    @DatabaseField(columnName = "is_out_mail")
    private String is_out_mail;

    @SerializedName("dept_name")
    @DatabaseField(columnName = "dept_name")
    private String dept_name;

    /**
     * Boxed, so it stays null when the JSON has no dept_id, unlike the int fields below, which
     * default to 0.
     */
    @SerializedName("dept_id")
    @DatabaseField(columnName = "dept_id")
    private Integer dept_id;

    @SerializedName("pinyin")
    @DatabaseField(columnName = Columns.PINYIN)
    private String pinyin;

    @SerializedName("jianpin")
    @DatabaseField(columnName = Columns.JIANPIN)
    private String jianpin;

    @SerializedName("qz_id")
    @DatabaseField(columnName = Columns.QZ_ID)
    private int qzID;
    @SerializedName("enterprise_id")
    @DatabaseField(columnName = Columns.ENTERPRISE_ID)
    private int enterpriseId;
    @SerializedName("org_name")
    @DatabaseField(columnName = Columns.ORG_NAME)
    private String orgName;
    @DatabaseField(columnName = Columns.ENABLE)
    private int enable=Enable.YES;
    
    /**
     * Used by ORMLite and Gson, which create the object empty before filling its fields.
     */
    public CommonUser() {
    }

    /**
     * Fills every field that has a JSON key. id is left for the database to assign, and enable
     * stays at YES.
     */
    public CommonUser(int memberId, String name, String avatar, String email, String mobile, int is_admin,
            String mobile_visibile, String isOutMail, String deptName, Integer deptId, String pinyin, String jianpin
            ,int qzID,int enterpriseId,String orgName) {
        super();
        member_id = memberId;
        this.name = name;
        this.avatar = avatar;
        this.email = email;
        this.mobile = mobile;
        this.is_admin = is_admin;
        this.mobile_visibile = mobile_visibile;
        this.is_out_mail = isOutMail;
        this.dept_name = deptName;
        this.dept_id = deptId;
        this.pinyin = pinyin;
        this.jianpin = jianpin;
        this.qzID = qzID;
        this.enterpriseId = enterpriseId;
        this.orgName=orgName;
    }

    public Integer getMember_id() {
        return member_id;
    }

    public void setMember_id(Integer member_id) {
        this.member_id = member_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_visibile() {
        return mobile_visibile;
    }

    public void setMobile_visibile(String mobile_visibile) {
        this.mobile_visibile = mobile_visibile;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getJianpin() {
        return jianpin;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsOutMail() {
        return is_out_mail;
    }

    public void setIsOutMail(String isOutMail) {
        is_out_mail = isOutMail;
    }

    public String getDeptName() {
        return dept_name;
    }

    public void setDeptName(String deptName) {
        this.dept_name = deptName;
    }

    public Integer getDeptId() {
        return dept_id;
    }

    public void setDeptId(Integer deptId) {
        this.dept_id = deptId;
    }

    public int getQzID() {
        return qzID;
    }

    public void setQzID(int qzID) {
        this.qzID = qzID;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Returns the stored int unchanged, normally Enable.NO or Enable.YES.
	 */
	public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

}
