package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AcceptData implements Serializable {

    private String gName;
    private String qzid;
    private String gid;
    private String memberid;

    public String getgName() {
        return gName;
    }

    public String getQzid() {
        return qzid;
    }

    public String getGid() {
        return gid;
    }

    public String getMemberid() {
        return memberid;
    }
}
