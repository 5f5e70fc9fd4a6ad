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
        private String mpName;
        private String mpCompany;
        private String companyAdmin;
        private String companyName;
        private int companyId;
        private String companyLogo;
        private String officeDesk;
        private String position;
        private String workEmail;
        private String workTelphone;
        private String jobNumber;
        private String workPhoto;
        private List<User.ExtendBean> extend;

        public String getMpName() {
            return mpName;
        }

        public String getMpCompany() {
            return mpCompany;
        }

        public String getCompanyAdmin() {
            return companyAdmin;
        }

        public String getCompanyName() {
            return companyName;
        }

        public int getCompanyId() {
            return companyId;
        }

        public String getCompanyLogo() {
            return companyLogo;
        }

        public String getOfficeDesk() {
            return officeDesk;
        }

        public String getPosition() {
            return position;
        }

        public String getWorkEmail() {
            return workEmail;
        }

        public String getWorkTelphone() {
            return workTelphone;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public String getWorkPhoto() {
            return workPhoto;
        }

        public List<User.ExtendBean> getExtend() {
            return extend;
        }

        public void setMpName(String mpName) {
            this.mpName = mpName;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setWorkEmail(String workEmail) {
            this.workEmail = workEmail;
        }
    }

    public static class DeptInfo implements Serializable {
        private boolean is_main;
        private String company;
        private String deptName;
        private String duty;
        private String positionName;

        public boolean is_main() {
            return is_main;
        }

        public String getCompany() {
            return company;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getDuty() {
            return duty;
        }

        public String getPositionName() {
            return positionName;
        }
    }
}
