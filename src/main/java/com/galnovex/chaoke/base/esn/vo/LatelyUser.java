package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galnovex.chaoke.base.esn.db.ContactsDb;

import java.io.Serializable;
import java.util.List;

/**最近联系人
 *
 */
@DatabaseTable
public class LatelyUser implements Serializable{

    private static final int SEARCHCOUNT=2;
    private static final String TABLE_NAME="latelyuser";
    private static final int COUNT = 10;


    @DatabaseField(columnName=Columns.MID,canBeNull=false)
    @SerializedName("member_id")
    private String member_id;

    /**
     * The database fills this in on insert. It stays null until then, so getId, which unboxes it
     * to int, throws NullPointerException on a contact that was never saved.
     */
    @DatabaseField(canBeNull=false,generatedId=true)
    private Integer id;

    @DatabaseField(columnName=Columns.UNAME)
    @SerializedName("name")
    private String name;

    @DatabaseField(columnName = Columns.AVATAR)
    @SerializedName("avatar")
    private String avatar;

    @DatabaseField(columnName = "email")
    @SerializedName("email")
    private String email;

    @DatabaseField(columnName=Columns.MOBILE)
    @SerializedName("mobile")
    private String mobile;

    @DatabaseField(columnName = "is_admin")
    @SerializedName("is_admin")
    private int is_admin;

    /**
     * 手机号是否可见
     */
    @DatabaseField(columnName = "mobile_visible")
    @SerializedName("mobile_visible")
    private String mobile_visibile;

    /**
     * 是否是空间联系人
     */
    @DatabaseField(columnName = "is_out_mail")
    @SerializedName("is_out_mail")
    private String is_out_mail;

    /**
     * 用户所在部门
     */
    @DatabaseField(columnName = "dept_name")
    @SerializedName("dept_name")
    private String dept_name;

    /**
     * 联系人部门ID
     */
    @DatabaseField(columnName = "dept_id")
    @SerializedName("dept_id")
    private Integer dept_id;
    /**
     * 拼音拼写
     */
    @DatabaseField(columnName = "pinyin")
    @SerializedName("pinyin")
    private String pinyin;

    /**
     * 拼音简拼
     */
    @DatabaseField(columnName = "jianpin")
    @SerializedName("jianpin")
    private String jianpin;

    public LatelyUser(String member_id, String name, String avatar, String email, String mobile, int is_admin, String mobile_visibile, String is_out_mail, String dept_name, Integer dept_id, String pinyin, String jianpin) {
        this.member_id = member_id;
        this.name = name;
        this.avatar = avatar;
        this.email = email;
        this.mobile = mobile;
        this.is_admin = is_admin;
        this.mobile_visibile = mobile_visibile;
        this.is_out_mail = is_out_mail;
        this.dept_name = dept_name;
        this.dept_id = dept_id;
        this.pinyin = pinyin;
        this.jianpin = jianpin;
    }

    public LatelyUser() {

    }

    /**
     * Example: with false the query is "SELECT * FROM latelyuser where is_out_mail=0 order by id".
     * With true the where part stays empty and every row is selected. Ordering by the generated id
     * returns contacts in the order they were inserted, oldest first.
     */
    public static List<LatelyUser> queryTalkLatelyUser(boolean isIncludeOutMail) {

        StringBuilder str = new StringBuilder();
        str.append("SELECT * FROM ").append(TABLE_NAME);

        StringBuilder where = new StringBuilder();

        // 不包含外部联系人时过滤掉
        if (!isIncludeOutMail) {
            where.append(" where is_out_mail=0");
        }

        str.append(where);
        str.append(" order by ")
                .append(Columns.ID);
        return ContactsDb.getInstance().queryObjcet(LatelyUser.class, str.toString());
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * MID, UNAME, AVATAR, MOBILE and MOBILE_VISIBILE match the columnName values used on the
     * fields above. PINYIN and JIANPIN are not final, so other code can reassign them.
     */
    public static final class Columns {
        public static final String MID = "member_id";
        public static final String ID = "id";
        public static final String UNAME = "name";
        public static final String AVATAR = "avatar";
        public static final String MOBILE= "mobile";
        public static final String MOBILE_VISIBILE= "mobile_visible";
        public static String PINYIN = "pinyin";
        public static String JIANPIN = "jianpin";
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * Unboxes the Integer id, so it needs the row to have been saved first.
     */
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


    /**
     * The accessor names here and below differ from the field names. Gson and ORMLite work on the
     * fields, so JSON keys and columns are not affected.
     */
    public String getIsOutMail() {
        return is_out_mail;
    }

    public void setIsOutMail(String isOutMail) {
        this.is_out_mail = isOutMail;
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
}
