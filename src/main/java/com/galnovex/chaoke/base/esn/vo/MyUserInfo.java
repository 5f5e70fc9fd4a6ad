package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MyUserInfo implements Serializable {

    private FirstQzInfo firstQzInfo;
    private List<QZInfo> qzList;
    private BaseInfo baseInfo;

    public FirstQzInfo getFirstQzInfo() {
        return firstQzInfo;
    }

    public List<QZInfo> getQzList() {
        return qzList;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /** The user's first team: the company card and the departments in it. */
    public static class FirstQzInfo implements Serializable {
        private CompanyUser.CompanyBaseInfo companyUser;
        private List<CompanyUser.DeptInfo> deptInfoList;

        public CompanyUser.CompanyBaseInfo getCompanyUser() {
            return companyUser;
        }

        public List<CompanyUser.DeptInfo> getDeptInfoList() {
            return deptInfoList;
        }
    }

    public static class QZInfo implements Serializable {
        private int qzId;
        private String qzName;
        private boolean diworkGroup;
        private boolean space;
        private boolean diworkCompany;

        public int getQzId() {
            return qzId;
        }

        public String getQzName() {
            return qzName;
        }

        public boolean isDiworkGroup() {
            return diworkGroup;
        }

        public boolean isSpace() {
            return space;
        }

        public boolean isDiworkCompany() {
            return diworkCompany;
        }
    }

    public static class BaseInfo implements Serializable {
        private int memberId;
        private String username;
        private String avatar;
        private String sex;
        private String birthday;
        private String company;
        private String duty;
        private String mobile;
        private String email;
        private String phone;

        public int getMemberId() {
            return memberId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCompany() {
            return company;
        }

        public String getDuty() {
            return duty;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
