/*
 * Holds one member's card data as read from a JSON response, mapping snake_case keys onto fields
 * through Gson's @SerializedName and exposing each one through plain getters and setters. Fields
 * without an annotation are bound by their own names under the Gson instance's naming policy.
 * Besides stored values, the class derives one flag, isShowShcedule, from the integer isSchedule.
 * It also nests the company list entries and the userFlag string constants.
 */
package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberCardRespBean {

    @SerializedName("member_id")
    private int memberId;
    @SerializedName("is_friend")
    private boolean isFriend;
    @SerializedName("user_flag")
    private String userFlag;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("have_same_company")
    private boolean haveSameCompany;
    private String avatar;
    private String name;
    @SerializedName("company_info")
    private String companyInfo;
    private String phone;
    private String email;
    private String sex;
    @SerializedName("company_certification")
    private boolean companyCertification;
    /**
     * Integer with no setter, so it is filled only by deserialization and read only through
     * isShowShcedule; an absent key leaves it 0.
     */
    private int isSchedule;
    /**
     * 是否显示圈子卡片
     */
    private boolean visible = true;

    /**
     * 是否为共同外部联系人
     */
    private boolean commonOuter;
    @SerializedName("company_list")
    private List<CompanyListBean> companyList;

    //是否特别关注
    private boolean isEspecialFollow;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * The accessor keeps the doubled Is prefix; Gson binds the field through the is_friend key,
     * not through this accessor.
     */
    public boolean isIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public boolean isHaveSameCompany() {
        return haveSameCompany;
    }

    public void setHaveSameCompany(boolean haveSameCompany) {
        this.haveSameCompany = haveSameCompany;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(String companyInfo) {
        this.companyInfo = companyInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isCompanyCertification() {
        return companyCertification;
    }

    public void setCompanyCertification(boolean companyCertification) {
        this.companyCertification = companyCertification;
    }

    /**
     * Starts true from the field initializer, and Gson can run the implicit no-argument
     * constructor, so a response without this key still yields true, while the other booleans
     * default to false.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCommonOuter() {
        return commonOuter;
    }

    public void setCommonOuter(boolean commonOuter) {
        this.commonOuter = commonOuter;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this bean; it is null
     * when company_list was absent.
     */
    public List<CompanyListBean> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<CompanyListBean> companyList) {
        this.companyList = companyList;
    }

    public boolean isEspecialFollow() {
        return isEspecialFollow;
    }

    public void setEspecialFollow(boolean especialFollow) {
        isEspecialFollow = especialFollow;
    }

    /**
     * Any non-zero value counts as true: isSchedule 1 or -1 gives true, and 0 gives false.
     */
    public boolean isShowShcedule() {
        return isSchedule != 0;
    }

    /**
     * One entry of company_list, pairing company_qz_id with company_name.
     */
    public static class CompanyListBean {

        @SerializedName("company_qz_id")
        private int companyQzId;
        @SerializedName("company_name")
        private String companyName;

        public int getCompanyQzId() {
            return companyQzId;
        }

        public void setCompanyQzId(int companyQzId) {
            this.companyQzId = companyQzId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }

    /**
     * String constants for comparing against userFlag; compare with equals, since userFlag arrives
     * as a parsed String.
     */
    public static class UserFlag {
        public static final String PERSON = "person";
        public static final String USER = "user";
    }
}
