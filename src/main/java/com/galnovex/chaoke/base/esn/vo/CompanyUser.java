package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CompanyUser implements Serializable {

    private String companyBaseInfo;
    private List<CompanyUser.DeptInfo> deptInfoList;

    public String getCompanyBaseInfo() {
        return companyBaseInfo;
    }

    public List<CompanyUser.DeptInfo> getDeptInfoList() {
        return deptInfoList;
    }

    public static class CompanyBaseInfo implements Serializable {
    }

    public static class DeptInfo implements Serializable {
    }
}
