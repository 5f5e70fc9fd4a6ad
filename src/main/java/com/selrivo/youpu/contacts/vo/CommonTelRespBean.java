package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;

import java.util.List;

/**
 * The common phone numbers of a space: the types (groups) and, for the chosen type, the numbers
 * of each sub type.
 */
public class CommonTelRespBean extends BaseRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<TypeBean> typeList;
        private List<TypeDetailBean> telList;

        public List<TypeBean> getTypeList() {
            return typeList;
        }

        public List<TypeDetailBean> getTelList() {
            return telList;
        }

        /** A type of numbers (a tab on the left). */
        public static class TypeBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /** The numbers of one sub type. */
        public static class TypeDetailBean {

            private String typeName;
            private List<TelBean> tels;

            public String getTypeName() {
                return typeName;
            }

            public List<TelBean> getTels() {
                return tels;
            }

            public static class TelBean {

                private String name;
                private String serviceName;
                private String phone;
                private String email;

                public String getName() {
                    return name;
                }

                public String getServiceName() {
                    return serviceName;
                }

                public String getPhone() {
                    return phone;
                }

                public String getEmail() {
                    return email;
                }
            }
        }
    }
}
