/*
 * Gson-mapped pair of names read from the company_name and qz_name JSON keys, exposed under
 * camel-case getters and setters.
 */
package com.selrivo.youpu.vo;

import com.google.gson.annotations.SerializedName;

public class CompanyNameInfo {
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("qz_name")
    private String qzName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getQzName() {
        return qzName;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }
}
