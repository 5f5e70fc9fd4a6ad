/*
 * Models the response that describes one member inside a qz: a single block of base profile data
 * plus a list of per-department entries. Gson fills the fields from snake_case keys through
 * @SerializedName, and each nested static class mirrors one JSON object, with SuperiorInfoBean and
 * ExtendBean nested inside QzBaseInfoBean. Several fields carry no annotation and are bound by
 * field name, so when the response lacks them they keep Java defaults until a caller sets them.
 * Callers read qzBaseInfo for the profile and multiDeptInfo for the department rows; either one is
 * null if its key was absent.
 */
package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberInfoInQzRespBean {

    /**
     * Null when qz_base_info is missing or null in the response; check it before reading nested
     * values.
     */
    @SerializedName("qz_base_info")
    private QzBaseInfoBean qzBaseInfo;
    /**
     * Returned as the stored list reference; it is null, not empty, when multi_dept_info is
     * absent.
     */
    @SerializedName("multi_dept_info")
    private List<MultiDeptInfoBean> multiDeptInfo;

    public QzBaseInfoBean getQzBaseInfo() {
        return qzBaseInfo;
    }

    public void setQzBaseInfo(QzBaseInfoBean qzBaseInfo) {
        this.qzBaseInfo = qzBaseInfo;
    }

    public List<MultiDeptInfoBean> getMultiDeptInfo() {
        return multiDeptInfo;
    }

    public void setMultiDeptInfo(List<MultiDeptInfoBean> multiDeptInfo) {
        this.multiDeptInfo = multiDeptInfo;
    }

    /**
     * Profile of the member within one company qz, with contact, job and org-chart fields;
     * memberId and companyQzId are ints, so a missing key reads as 0, not null.
     */
    public static class QzBaseInfoBean {

        /**
         * Parsed as an int, so an absent member_id gives 0.
         */
        @SerializedName("member_id")
        private int memberId;
        @SerializedName("company_qz_id")
        private int companyQzId;
        @SerializedName("company_logo")
        private String companyLogo;
        @SerializedName("company_name")
        private String companyName;
        @SerializedName("company_admin")
        private String companyAdmin;
        @SerializedName("mp_name")
        private String mpName;
        @SerializedName("mp_company")
        private String mpCompany;
        @SerializedName("main_dept_name")
        private String mainDeptName;
        @SerializedName("main_duty")
        private String mainDuty;
        @SerializedName("job_level")
        private String jobLevel;
        /**
         * Job number, mobile, desk and phone values are kept as Strings, so leading zeros and
         * symbols survive parsing.
         */
        @SerializedName("job_number")
        private String jobNumber;
        @SerializedName("work_email")
        private String workEmail;
        @SerializedName("work_mobile")
        private String workMobile;
        private String position;
        @SerializedName("work_photo")
        private String workPhoto;
        /**
         * Null when superior_info is absent; check it before calling its getters.
         */
        @SerializedName("superior_info")
        private SuperiorInfoBean superiorInfo;
        /**
         * A plain int count; an absent key reads as 0, which cannot be told apart from a real
         * count of zero.
         */
        @SerializedName("subordinate_count")
        private int subordinateCount;
        @SerializedName("office_desk")
        private String officeDesk;
        @SerializedName("work_telphone")
        private String workTelphone;
        private int subordinateType;
        /**
         * Free-form name and value pairs; list order follows the JSON array, and the list is null
         * when extend is absent.
         */
        @SerializedName("extend")
        private List<ExtendBean> extend;

        /**
         * 是否显示上下级信息
         */
        private boolean showSuperiorSubordinate;

        public int getMemberId() {
            return memberId;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public int getCompanyQzId() {
            return companyQzId;
        }

        public void setCompanyQzId(int companyQzId) {
            this.companyQzId = companyQzId;
        }

        public String getCompanyLogo() {
            return companyLogo;
        }

        public void setCompanyLogo(String companyLogo) {
            this.companyLogo = companyLogo;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanyAdmin() {
            return companyAdmin;
        }

        public void setCompanyAdmin(String companyAdmin) {
            this.companyAdmin = companyAdmin;
        }

        public String getMpName() {
            return mpName;
        }

        public void setMpName(String mpName) {
            this.mpName = mpName;
        }

        public String getMpCompany() {
            return mpCompany;
        }

        public void setMpCompany(String mpCompany) {
            this.mpCompany = mpCompany;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public void setJobNumber(String jobNumber) {
            this.jobNumber = jobNumber;
        }

        public String getWorkEmail() {
            return workEmail;
        }

        public void setWorkEmail(String workEmail) {
            this.workEmail = workEmail;
        }

        public String getWorkMobile() {
            return workMobile;
        }

        public void setWorkMobile(String workMobile) {
            this.workMobile = workMobile;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getWorkPhoto() {
            return workPhoto;
        }

        public void setWorkPhoto(String workPhoto) {
            this.workPhoto = workPhoto;
        }

        public String getMainDeptName() {
            return mainDeptName;
        }

        public void setMainDeptName(String mainDeptName) {
            this.mainDeptName = mainDeptName;
        }

        public String getMainDuty() {
            return mainDuty;
        }

        public void setMainDuty(String mainDuty) {
            this.mainDuty = mainDuty;
        }

        public String getJobLevel() {
            return jobLevel;
        }

        public void setJobLevel(String jobLevel) {
            this.jobLevel = jobLevel;
        }

        public String getOfficeDesk() {
            return officeDesk;
        }

        public void setOfficeDesk(String officeDesk) {
            this.officeDesk = officeDesk;
        }

        public String getWorkTelphone() {
            return workTelphone;
        }

        public void setWorkTelphone(String workTelphone) {
            this.workTelphone = workTelphone;
        }

        /**
         * The backing field has no annotation and defaults to false; it is true only if a
         * same-named key arrives or setShowSuperiorSubordinate is called.
         */
        public boolean isShowSuperiorSubordinate() {
            return showSuperiorSubordinate;
        }

        public void setShowSuperiorSubordinate(boolean showSuperiorSubordinate) {
            this.showSuperiorSubordinate = showSuperiorSubordinate;
        }

        public SuperiorInfoBean getSuperiorInfo() {
            return superiorInfo;
        }

        public void setSuperiorInfo(SuperiorInfoBean superiorInfo) {
            this.superiorInfo = superiorInfo;
        }

        public int getSubordinateCount() {
            return subordinateCount;
        }

        public void setSubordinateCount(int subordinateCount) {
            this.subordinateCount = subordinateCount;
        }

        public List<ExtendBean> getExtend() {
            return extend;
        }

        public void setExtend(List<ExtendBean> extend) {
            this.extend = extend;
        }

        public int getSubordinateType() {
            return subordinateType;
        }

        public void setSubordinateType(int subordinateType) {
            this.subordinateType = subordinateType;
        }

        /**
         * Identifies the member's superior by id and name; superiorCanClick is an extra
         * unannotated flag that defaults to false.
         */
        public static class SuperiorInfoBean {

            @SerializedName("member_id")
            private int memberId;
            @SerializedName("member_name")
            private String memberName;
            private boolean superiorCanClick;

            public int getMemberId() {
                return memberId;
            }

            public void setMemberId(int memberId) {
                this.memberId = memberId;
            }

            public String getMemberName() {
                return memberName;
            }

            public void setMemberName(String memberName) {
                this.memberName = memberName;
            }

            /**
             * False unless set by the setter or by a same-named JSON key; the member_id and
             * member_name keys do not affect it.
             */
            public boolean isSuperiorCanClick() {
                return superiorCanClick;
            }

            public void setSuperiorCanClick(boolean superiorCanClick) {
                this.superiorCanClick = superiorCanClick;
            }
        }

        /**
         * A generic label and value pair; both fields are unannotated, so with Gson's default
         * naming their keys are name and value.
         */
        public static class ExtendBean {

            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * One department entry for the member; multi_dept_info may hold several of these, each
     * carrying its own is_main flag.
     */
    public static class MultiDeptInfoBean {

        @SerializedName("company_name")
        private String companyName;
        @SerializedName("dept_name")
        private String deptName;
        private String duty;
        /**
         * Parsed as an int, so an absent dept_id gives 0.
         */
        @SerializedName("dept_id")
        private int deptId;
        @SerializedName("have_sub")
        private boolean haveSub;
        /**
         * Because the field is named isMain, its accessors are isMain() and setMain(); Gson still
         * binds the field through the is_main key.
         */
        @SerializedName("is_main")
        private boolean isMain;
        /**
         * position_name and position_desc are independent Strings; either may be null when its key
         * is absent.
         */
        @SerializedName("position_name")
        private String positionName;
        @SerializedName("position_desc")
        private String positionDesc;

        /**
         * 部门列表是否可点击
         */
        private boolean deptlistCanClick;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public boolean isHaveSub() {
            return haveSub;
        }

        public void setHaveSub(boolean haveSub) {
            this.haveSub = haveSub;
        }

        public boolean isMain() {
            return isMain;
        }

        public void setMain(boolean main) {
            isMain = main;
        }

        /**
         * Unannotated and defaulting to false, so it reflects only a setter call or a same-named
         * key, never the dept_* keys.
         */
        public boolean isDeptlistCanClick() {
            return deptlistCanClick;
        }

        public void setDeptlistCanClick(boolean deptlistCanClick) {
            this.deptlistCanClick = deptlistCanClick;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getPositionDesc() {
            return positionDesc;
        }

        public void setPositionDesc(String positionDesc) {
            this.positionDesc = positionDesc;
        }
    }
}
