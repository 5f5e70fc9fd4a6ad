/*
 * Response bean, extending BaseRespBean, that wraps a nested DataBean carrying a yht access token,
 * tenant id and yht user id, with plain accessors at both levels.
 */
package com.galnovex.chaoke.base.esn.vo;

public class YhtUserInfo extends BaseRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer YhtUserInfo; data stays null until setData is
     * called, so check getData before reading these fields.
     */
    public static class DataBean {

        private String yht_access_token;
        private String tenant_id;
        private String yht_userid;

        public String getTenant_id() {
            return tenant_id;
        }

        public void setTenant_id(String tenant_id) {
            this.tenant_id = tenant_id;
        }

        public String getYht_access_token() {
            return yht_access_token;
        }

        public void setYht_access_token(String yht_access_token) {
            this.yht_access_token = yht_access_token;
        }

        public String getYht_userid() {
            return yht_userid;
        }

        public void setYht_userid(String yht_userid) {
            this.yht_userid = yht_userid;
        }
    }
}
