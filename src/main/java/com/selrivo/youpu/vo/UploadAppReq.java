/*
 * Carries an id and an is_home value, both as strings, with plain getters and setters.
 */
package com.selrivo.youpu.vo;

public class UploadAppReq {
    private String id;
    private String is_home;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_home() {
        return is_home;
    }

    public void setIs_home(String is_home) {
        this.is_home = is_home;
    }
}
