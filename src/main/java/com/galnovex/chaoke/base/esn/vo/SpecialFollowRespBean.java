package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SpecialFollowRespBean implements Serializable {

    private String avatar;
    private String username;
    private String memberId;

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMemberId() {
        return memberId;
    }
}
