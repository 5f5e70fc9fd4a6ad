/*
 * Holds one response on top of the fields inherited from YYEsnData, adding a nested DataBean
 * payload. DataBean is a plain holder of an integer id, several string properties and a list of
 * integers. It has no validation or derived values. Its getter and setter names follow the
 * underscored field names directly.
 */
package com.galnovex.sns.im.entity.esn;

import java.util.List;

/**
 * 获取角标权限返回bean
 */
public class YYEsnHonourPower extends YYEsnData {
    /**
     * Stays null until setData is called.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Defaults to 0 when never set.
         */
        private int openapp_id;
        private String unit;
        private String api_user;
        private String user_detail;
        private String send_user;
        private String send_group;
        private String detail_user;
        private String detail_group;
        /**
         * The setter keeps the caller's list reference and the getter returns that same list, so
         * later changes to it show through in both directions.
         */
        private List<Integer> power_qz_list;

        public int getOpenapp_id() {
            return openapp_id;
        }

        public void setOpenapp_id(int openapp_id) {
            this.openapp_id = openapp_id;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getApi_user() {
            return api_user;
        }

        public void setApi_user(String api_user) {
            this.api_user = api_user;
        }

        public String getUser_detail() {
            return user_detail;
        }

        public void setUser_detail(String user_detail) {
            this.user_detail = user_detail;
        }

        public String getSend_user() {
            return send_user;
        }

        public void setSend_user(String send_user) {
            this.send_user = send_user;
        }

        public String getSend_group() {
            return send_group;
        }

        public void setSend_group(String send_group) {
            this.send_group = send_group;
        }

        public String getDetail_user() {
            return detail_user;
        }

        public void setDetail_user(String detail_user) {
            this.detail_user = detail_user;
        }

        public String getDetail_group() {
            return detail_group;
        }

        public void setDetail_group(String detail_group) {
            this.detail_group = detail_group;
        }

        public List<Integer> getPower_qz_list() {
            return power_qz_list;
        }

        public void setPower_qz_list(List<Integer> power_qz_list) {
            this.power_qz_list = power_qz_list;
        }
    }
}
