package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CompanyUser implements Serializable {

    private CompanyBaseInfo companyBaseInfo;
    private List<DeptInfo> deptInfoList;

    public CompanyBaseInfo getCompanyBaseInfo() {
        return companyBaseInfo;
    }

    public List<DeptInfo> getDeptInfoList() {
        return deptInfoList;
    }

    public static class CompanyBaseInfo implements Serializable {
    }

    public static class DeptInfo implements Serializable {
    }
}
