package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A department level of the organisation: its sub departments and the breadcrumbs (path from the
 * root) to it.
 */
public class DeptList3RespBean extends BaseRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("dept_list")
        private List<DeptBean> deptList;
        private List<BreadcrumbBean> breadcrumbs;

        public List<DeptBean> getDeptList() {
            return deptList;
        }

        public List<BreadcrumbBean> getBreadcrumbs() {
            return breadcrumbs;
        }

        /** A sub department. */
        public static class DeptBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /** One step of the path: id, full name and the short name the path bar shows. */
        public static class BreadcrumbBean {

            private String id;
            private String name;
            @SerializedName("sub_name")
            private String subName;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSubName() {
                return subName;
            }

            public void setSubName(String subName) {
                this.subName = subName;
            }
        }
    }
}
