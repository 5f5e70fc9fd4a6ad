package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CompanyInfo implements Serializable {

    private int companyId;
    private String companyName;
    private String founder;
    private String member_num;
    private boolean defaultValue;
    private int allow_action_type;
    private String reg_numbers;
    private String reg_time;
    private boolean diworkGroup;
    private boolean diworkCompany;
    private boolean space;
    private String errormsg;

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getFounder() {
        return founder;
    }

    public String getMember_num() {
        return member_num;
    }

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getAllow_action_type() {
        return allow_action_type;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    public String getReg_numbers() {
        return reg_numbers;
    }

    public String getReg_time() {
        return reg_time;
    }

    public boolean isDiworkGroup() {
        return diworkGroup;
    }

    public boolean isDiworkCompany() {
        return diworkCompany;
    }

    public boolean isSpace() {
        return space;
    }

    public String getErrormsg() {
        return errormsg;
    }
}
