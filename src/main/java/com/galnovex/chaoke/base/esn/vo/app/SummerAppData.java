package com.galnovex.chaoke.base.esn.vo.app;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SummerAppData implements Serializable {

    private int account;
    private String password;
    private String companyId;
    private String extId;
    private String emmUrl;
    private String summerHomePage;
    private String code;
    private String extend;
    private String extendInfo;
    private String sdkType;

    public int getAccount() {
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
}
