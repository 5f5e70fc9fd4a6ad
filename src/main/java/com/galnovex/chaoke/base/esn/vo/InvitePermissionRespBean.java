package com.galnovex.chaoke.base.esn.vo;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class InvitePermissionRespBean extends BaseRespBean {

    private HasPower data;

    public HasPower getData() {
        return data;
    }
}
