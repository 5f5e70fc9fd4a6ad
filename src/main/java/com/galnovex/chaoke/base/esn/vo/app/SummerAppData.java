package com.galnovex.chaoke.base.esn.vo.app;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SummerAppData implements Serializable {

    private String account;
    private String password;
    private String companyId;
    private String extId;
    private String emmUrl;
    private String summerHomePage;
    private String code;
    private String extend;
    private String extendInfo;
    private String sdkType;
    private int appid;
    private String registerName;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getExtId() {
        return extId;
    }

    public String getEmmUrl() {
        return emmUrl;
    }

    public String getSummerHomePage() {
        return summerHomePage;
    }

    public String getCode() {
        return code;
    }

    public String getExtend() {
        return extend;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAccount(int account) {
        this.account = String.valueOf(account);
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setEmmUrl(String emmUrl) {
        this.emmUrl = emmUrl;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public void setSummerHomePage(String summerHomePage) {
        this.summerHomePage = summerHomePage;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
