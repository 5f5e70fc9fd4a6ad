/*
 * Models an organisation qz response in three parts: one root qz, the caller's department list,
 * and the child qzs beneath the root. Gson fills each part from its snake_case key. RootQzBean and
 * ChildQzBean share the id, name, invite, out, have_sub and diworkType fields but share no code.
 * Both expose isDiworkQz, which reduces the integer diworkType to yes or no, so that test exists
 * twice and each copy must be changed separately.
 */
package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgSpaceRespBean {

    /**
     * Null when root_qz is absent; the two lists below are null rather than empty in the same
     * case.
     */
    @SerializedName("root_qz")
    private RootQzBean rootQz;
    @SerializedName("my_dept")
    private List<MyDeptBean> myDept;
    @SerializedName("child_qz")
    private List<ChildQzBean> childQz;

    public RootQzBean getRootQz() {
        return rootQz;
    }

    public void setRootQz(RootQzBean rootQz) {
        this.rootQz = rootQz;
    }

    public List<MyDeptBean> getMyDept() {
        return myDept;
    }

    public void setMyDept(List<MyDeptBean> myDept) {
        this.myDept = myDept;
    }

    public List<ChildQzBean> getChildQz() {
        return childQz;
    }

    public void setChildQz(List<ChildQzBean> childQz) {
        this.childQz = childQz;
    }

    /**
     * The root qz adds logo and disableFlag to the fields it shares with ChildQzBean.
     */
    public static class RootQzBean {

        @SerializedName("qz_id")
        private int qzId;
        private String name;
        private String logo;
        @SerializedName("is_invite")
        private boolean isInvite;
        @SerializedName("is_out")
        private boolean isOut;
        @SerializedName("disable_flag")
        private boolean disableFlag;
        @SerializedName("have_sub")
        private boolean haveSub;
        private int diworkType;

        public int getQzId() {
            return qzId;
        }

        public void setQzId(int qzId) {
            this.qzId = qzId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        /**
         * These boolean getters use a get prefix, while disableFlag and haveSub use is; callers
         * must use the exact names.
         */
        public boolean getIsInvite() {
            return isInvite;
        }

        public void setIsInvite(boolean isInvite) {
            this.isInvite = isInvite;
        }

        public boolean getIsOut() {
            return isOut;
        }

        public void setIsOut(boolean isOut) {
            this.isOut = isOut;
        }

        public boolean isDisableFlag() {
            return disableFlag;
        }

        public void setDisableFlag(boolean disableFlag) {
            this.disableFlag = disableFlag;
        }

        public boolean isHaveSub() {
            return haveSub;
        }

        public void setHaveSub(boolean haveSub) {
            this.haveSub = haveSub;
        }

        /**
         * True only for types 1 and 2: diworkType 2 gives true, while 0 from a missing key, or 3,
         * gives false.
         */
        public boolean isDiworkQz() {
            return diworkType == 1 || diworkType == 2;
        }

        public int getDiworkType() {
            return diworkType;
        }

        public void setDiworkType(int diworkType) {
            this.diworkType = diworkType;
        }

    }

    /**
     * One department entry tied to a qz by qzId; deptId and qzId are ints, so missing keys read as
     * 0.
     */
    public static class MyDeptBean {

        @SerializedName("qz_id")
        private int qzId;
        @SerializedName("dept_id")
        private int deptId;
        @SerializedName("dept_name")
        private String deptName;
        @SerializedName("have_sub")
        private boolean haveSub;

        public int getQzId() {
            return qzId;
        }

        public void setQzId(int qzId) {
            this.qzId = qzId;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public boolean isHaveSub() {
            return haveSub;
        }

        public void setHaveSub(boolean haveSub) {
            this.haveSub = haveSub;
        }
    }

    /**
     * A child qz entry with the same keys as the root, except that it lacks logo and disable_flag.
     */
    public static class ChildQzBean {

        @SerializedName("qz_id")
        private int qzId;
        @SerializedName("is_invite")
        private boolean isInvite;
        @SerializedName("is_out")
        private boolean isOut;
        private String name;
        @SerializedName("have_sub")
        private boolean haveSub;
        private int diworkType;

        public int getQzId() {
            return qzId;
        }

        public void setQzId(int qzId) {
            this.qzId = qzId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getIsInvite() {
            return isInvite;
        }

        public void setIsInvite(boolean isInvite) {
            this.isInvite = isInvite;
        }

        public boolean getIsOut() {
            return isOut;
        }

        public void setIsOut(boolean isOut) {
            this.isOut = isOut;
        }

        public boolean isHaveSub() {
            return haveSub;
        }

        public void setHaveSub(boolean haveSub) {
            this.haveSub = haveSub;
        }

        /**
         * The same 1-or-2 test as RootQzBean.isDiworkQz: diworkType 1 gives true, and 0 gives
         * false.
         */
        public boolean isDiworkQz() {
            return diworkType == 1 || diworkType == 2;
        }

        public int getDiworkType() {
            return diworkType;
        }

        public void setDiworkType(int diworkType) {
            this.diworkType = diworkType;
        }
    }
}
