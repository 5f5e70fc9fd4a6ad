package com.selrivo.youpu.zhumu;

/**
 * The meeting account that the server hands out: user id, token, user name and personal meeting number.
 */
public class Meeting implements java.io.Serializable {
    private String id;
    private String token;
    private String username;
    private String pmi;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPmi() {
        return pmi;
    }

    public void setPmi(String pmi) {
        this.pmi = pmi;
    }
}
