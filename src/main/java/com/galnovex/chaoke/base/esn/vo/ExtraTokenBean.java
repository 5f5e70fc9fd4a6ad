/*
 * Response bean whose data payload carries a third-party access token and a tenant id; the rest of
 * the response comes from BaseRespBean.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 同步第三方token Bean
 */
public class ExtraTokenBean extends BaseRespBean {

    private ExtraToken data;

    public void setData(ExtraToken data) {
        this.data = data;
    }

    public ExtraToken getData() {
        return data;
    }

    public static class ExtraToken {

        /**
         * Gson reads and writes these under the snake_case keys yht_access_token and tenant_id, so
         * renaming the Java fields does not change the JSON.
         */
        @SerializedName("yht_access_token")
        private String yhtAccessToken;

        @SerializedName("tenant_id")
        private String tenantId;

        public ExtraToken(String yhtAccessToken, String tenantId) {
            this.yhtAccessToken = yhtAccessToken;
            this.tenantId = tenantId;
        }

        public String getYhtAccessToken() {
            return yhtAccessToken;
        }

        public void setYhtAccessToken(String yhtAccessToken) {
            this.yhtAccessToken = yhtAccessToken;
        }

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }
    }
}
