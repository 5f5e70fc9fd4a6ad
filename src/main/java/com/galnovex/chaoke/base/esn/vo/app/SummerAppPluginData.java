package com.galnovex.chaoke.base.esn.vo.app;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SummerAppPluginData implements Serializable {

    private String code;
    private String sdkType;
    private int account;
    private int id;
    private String companyId;
    private String emmUrl;
    private String extId;
    private String password;
    private String registerName;
    private String summerHomePage;
    private String extend;
    private String extendInfo;

    public String getCode() {
        return code;
    }

    public String getSdkType() {
        return sdkType;
    }

    public int getAccount() {
        return account;
    }

    public int getId() {
        return id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getEmmUrl() {
        return emmUrl;
    }

    public String getExtId() {
        return extId;
    }

    public String getPassword() {
        return password;
    }

    public String getRegisterName() {
        return registerName;
    }

    public String getSummerHomePage() {
        return summerHomePage;
    }

    public String getExtend() {
        return extend;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
