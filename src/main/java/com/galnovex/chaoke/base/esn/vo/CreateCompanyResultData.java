package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CreateCompanyResultData extends BaseRespBean {

    private CompanyResult data;

    public CompanyResult getData() {
        return data;
    }

    public static class CompanyResult implements Serializable {
        private int companyId;

        public int getCompanyId() {
            return companyId;
        }
    }
}
