package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class QzApplyInfo implements Serializable {

    private String name;
    private String verify_info;
    private String phone;
    private int audit_state;
    private String audit_admin;
    private long apply_time;
    private long audit_time;

    public String getName() {
        return name;
    }

    public String getVerify_info() {
        return verify_info;
    }

    public String getPhone() {
        return phone;
    }

    public int getAudit_state() {
        return audit_state;
    }

    public String getAudit_admin() {
        return audit_admin;
    }

    public long getApply_time() {
        return apply_time;
    }

    public long getAudit_time() {
        return audit_time;
    }
}
