/*
 * Login result read from JSON by Gson. Fields with @SerializedName use those keys, and the rest
 * use their field names as keys. It holds tokens, user identity, and work-circle (qz) details and
 * flags. Most flags are stored as ints and exposed as booleans, some true when the value is above
 * 0 and some only when it equals 1. isOnIntegrated and isJoinIntegratedQz start at 1.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    /**
     * The class has an implicit no-argument constructor, so Gson runs the field initializers.
     * These two fields therefore stay 1, which reads as true, when the JSON leaves them out.
     */
    private static final int ON_INTEGRATED = 1;
    private static final int JOIN_ON_INTEGRATED_QZ = 1;

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("uname")
    private String name;
    @SerializedName("avatar_middle")
    private String avatar;

    @SerializedName("tenant_id")
	private String tenantId;

    @SerializedName("is_active")
    private int isActive;

    @SerializedName("yht_access_token")
    private String yhtAccessToken;

    private int diworkType;

    private String sn;

    private int muid;

    /**
     * Replaces a null or empty sn with "" and stores it back, so this never returns null.
     */
    public String getSn() {
        if (TextUtils.isEmpty(sn)) sn = "";
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    private String mobile;

    public int getMuid() {
        return muid;
    }

    public void setMuid(int muid) {
        this.muid = muid;
    }

    @Deprecated
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getQzId() {
        return qzId;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
    }

    /**
     * Gson reads this from the "qz_id" key, while the accessors are named getQzId and setQzId.
     */
    @SerializedName("qz_id")
    private int qzId;//登录的工作圈

    public static final String QZ_USER_ROLE_ADMIN = "1";
    public static final String QZ_USER_ROLE_COMMON = "0";
    public static final String QZ_USER_ROLE_DEALER = "2";
    private String email;

    /**
     * This has no get prefix. Gson reads the email field directly, so JSON mapping does not depend
     * on it.
     */
    public String email() {
        return email;
    }

    /**
     * Any value above 0 counts as active, and 0 or a negative value counts as inactive.
     */
    public boolean isActive() {
        return isActive > 0;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    private String loginName;

    @SerializedName("isadmin")
    private int isAdmin; //是否是工作圈管理员

    /**
     * JSON key "isadmin". Any positive value means admin, and setAdmin writes only 1 or 0.
     */
    public boolean isAdmin() {
        return isAdmin > 0;
    }

    public void setAdmin(boolean admin) {
        if (admin) {
            this.isAdmin = 1;
        } else {
            this.isAdmin = 0;
        }
    }

    @SerializedName("qzname")
    private String qzName; //工作圈名称
    private int qzQcShow;//是否启用轻签

    public String getQzName() {
        return qzName;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }

    public boolean isQzQcShow() {
        return qzQcShow > 0;
    }

    public void setQzQcShow(boolean show) {
        if (show) {
            this.qzQcShow = 1;
        } else {
            this.qzQcShow = 0;
        }
    }

    private int qzFlag;//新老工作圈标识，0是老工作圈，1为新工作圈

    public int getQzFlag() {
        return qzFlag;
    }

    public void setQzFlag(int qzFlag) {
        this.qzFlag = qzFlag;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    private int leftDay;//试用版剩余天数
    private int leftDayAlter;//试用版剩余天数是否提示

    public int getLeftDay() {
        return leftDay;
    }

    public void setLeftDay(int leftDay) {
        this.leftDay = leftDay;
    }

    /**
     * The setter takes a raw int, but the getter reduces it to a boolean (true when above 0).
     */
    public boolean isLeftDayAlter() {
        return leftDayAlter > 0;
    }

    public void setLeftDayAlter(int leftDayAlter) {
        this.leftDayAlter = leftDayAlter;
    }

    private String needVerifyCode;

    public String getNeedVerifyCode() {
        return needVerifyCode;
    }

    public void setNeedVerifyCode(String needVerifyCode) {
        this.needVerifyCode = needVerifyCode;
    }
    public String getQz_state() {
        return qz_state;
    }
    public void setQz_state(String qz_state) {
        this.qz_state = qz_state;
    }
    private String qz_state;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    /**
     * Each constant sets a different single bit (0x01, 0x10, 0x100), so they can be combined in
     * dealer_module_role_control without overlapping. For example, 0x110 holds MEMAIL and MSG but
     * not DUDU.
     */
    public static final int DEALER_MODULE_ROLE_MEMAIL = 0x10;
    public static final int DEALER_MODULE_ROLE_MSG = 0x100;
    public static final int DEALER_MODULE_ROLE_DUDU = 0x01;
    private int dealer_module_role_control;

    private String qz_user_type; //工作圈角色

    public String getQz_user_type() {
        return qz_user_type;
    }

    public void setQz_user_type(String qz_user_type) {
        this.qz_user_type = qz_user_type;
    }

    public int getDealer_module_role_control() {
        return dealer_module_role_control;
    }

    public void setDealer_module_role_control(int dealer_module_role_control) {
        this.dealer_module_role_control = dealer_module_role_control;
    }

    private int pattern; //工作圈模式   	0.普通模式；1.领潮模式；2.领蓝模式
    private int qz_instance_id; //	工作圈实例id

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getQz_instance_id() {
        return qz_instance_id;
    }

    public void setQz_instance_id(int qz_instance_id) {
        this.qz_instance_id = qz_instance_id;
    }

    private int isOnIntegrated = ON_INTEGRATED;
    private int isJoinIntegratedQz = JOIN_ON_INTEGRATED_QZ;

    /**
     * Unlike isActive and isAdmin, only exactly 1 is true, so a value of 2 reads as false.
     */
    public boolean isOnIntegrated() {
        return isOnIntegrated == 1;
    }

    public void setIsOnIntegrated(int isOnIntegrated) {
        this.isOnIntegrated = isOnIntegrated;
    }

    /**
     * Also true only for exactly 1. It starts at 1 through JOIN_ON_INTEGRATED_QZ.
     */
    public boolean isJoinIntegratedQz() {
        return isJoinIntegratedQz == 1;
    }

    public void setIsJoinIntegratedQz(int isJoinIntegratedQz) {
        this.isJoinIntegratedQz = isJoinIntegratedQz;
    }

    private int isOnCloudAccount;

    public int getIsOnCloudAccount() {
        return isOnCloudAccount;
    }

    public void setIsOnCloudAccount(int isOnCloudAccount) {
        this.isOnCloudAccount = isOnCloudAccount;
    }
    private int isOnFeedType;

    public int getIsOnFeedType() {
        return isOnFeedType;
    }

    public void setIsOnFeedType(int isOnFeedType) {
        this.isOnFeedType = isOnFeedType;
    }

    public void setDiworkType(int diworkType) {
        this.diworkType = diworkType;
    }

    public int getDiworkType() {
        return diworkType;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

	public String getTenantId() {
		return tenantId;
	}

    public void setYhtAccessToken(String yhtAccessToken) {
        this.yhtAccessToken = yhtAccessToken;
    }

    public String getYhtAccessToken() {
        return yhtAccessToken;
    }
}
