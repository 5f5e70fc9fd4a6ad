package com.selrivo.youpu.user;

import java.io.Serializable;

/**
 * The account settings of the signed-in user, as the server sends them; protection_state "1"
 * means account protection is on.
 */
public class AccountInfo implements Serializable {

    private String protection_state;

    public String getProtection_state() {
        return protection_state;
    }

    public void setProtection_state(String protection_state) {
        this.protection_state = protection_state;
    }
}
