/*
 * Response bean, extending BaseRespBean, that holds values named for a qz: its name, state,
 * pattern and instance id, a user type and admin flag, two remaining-day counters, a description
 * and a set of int switches. Every member besides the fields is a plain getter or setter, so the
 * object only carries values from whatever fills it to whatever reads them.
 */
package com.galnovex.chaoke.base.esn.vo;

public class SwitchQz extends BaseRespBean {
    /**
     * The int flags and counters below default to 0 and the String fields to null when no value is
     * set, so a reader cannot tell an unset int field from one set to 0.
     */
    private int isadmin;
    private int qzQcShow;
    private int leftDay;
    private int leftDayAlter;
    private String qzname;
    private String qz_state;
    private String pattern;
    private String qz_instance_id;
    private int qz_user_type;
    private int isJoinIntegratedQz;
    private int isOnIntegrated;
    private int isOnCloudAccount;
    private int diworkType;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public int getLeftDay() {
        return leftDay;
    }

    public void setLeftDay(int leftDay) {
        this.leftDay = leftDay;
    }

    public int getLeftDayAlter() {
        return leftDayAlter;
    }

    public void setLeftDayAlter(int leftDayAlter) {
        this.leftDayAlter = leftDayAlter;
    }

    public int getQzQcShow() {
        return qzQcShow;
    }

    public void setQzQcShow(int qzQcShow) {
        this.qzQcShow = qzQcShow;
    }

    public String getQzname() {
        return qzname;
    }

    public void setQzname(String qzname) {
        this.qzname = qzname;
    }

    public String getQz_state() {
        return qz_state;
    }

    public void setQz_state(String qz_state) {
        this.qz_state = qz_state;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getQz_user_type() {
        return qz_user_type;
    }

    public void setQz_user_type(int qz_user_type) {
        this.qz_user_type = qz_user_type;
    }

    public String getQz_instance_id() {
        return qz_instance_id;
    }

    public void setQz_instance_id(String qz_instance_id) {
        this.qz_instance_id = qz_instance_id;
    }

    public int getIsJoinIntegratedQz() {
        return isJoinIntegratedQz;
    }

    public void setIsJoinIntegratedQz(int isJoinIntegratedQz) {
        this.isJoinIntegratedQz = isJoinIntegratedQz;
    }

    public int getIsOnIntegrated() {
        return isOnIntegrated;
    }

    public void setIsOnIntegrated(int isOnIntegrated) {
        this.isOnIntegrated = isOnIntegrated;
    }

    public int getIsOnCloudAccount() {
        return isOnCloudAccount;
    }

    public void setIsOnCloudAccount(int isOnCloudAccount) {
        this.isOnCloudAccount = isOnCloudAccount;
    }

    /**
     * Declared apart from the other fields but handled the same way, with a plain setter and
     * getter; like them it reads 0 until set.
     */
    private int isOnFeedType;

    public void setIsOnFeedType(int isOnFeedType) {
        this.isOnFeedType = isOnFeedType;
    }

    public int getIsOnFeedType() {
        return this.isOnFeedType;
    }

    public int getDiworkType() {
        return diworkType;
    }

    public void setDiworkType(int diworkType) {
        this.diworkType = diworkType;
    }


}
