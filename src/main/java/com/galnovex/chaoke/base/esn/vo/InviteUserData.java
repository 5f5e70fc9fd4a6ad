package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class InviteUserData implements Serializable {

    private String name;
    private String mobile_phone;
    private String avatar;
    private String id;
    private String other_member_id;
    private String email;

    public String getName() {
        return name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getOther_member_id() {
        return other_member_id;
    }

    public String getEmail() {
        return email;
    }
}
