package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class NCUserInfo implements Serializable {

    public String AES_KEY;
    private Extra extra;
    private String userid;
    private String account;
    private String username;
    private String domain;
    private String password;
    private String service_token;

    public Extra getExtra() {
        return extra;
    }

    public String getUserid() {
        return userid;
    }

    public String getAccount() {
        return account;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getService_token() {
        return service_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The NC system's extra login values. */
    public static class Extra implements Serializable {
        private String loginsysinfo;
        private String maurl;

        public String getLoginsysinfo() {
            return loginsysinfo;
        }

        public String getMaurl() {
            return maurl;
        }
    }
}
