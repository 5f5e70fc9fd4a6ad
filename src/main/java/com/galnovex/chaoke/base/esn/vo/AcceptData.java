package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AcceptData implements Serializable {

    private String gName;
    private int qzid;
    private int gid;
    private String memberid;

    public String getgName() {
        return gName;
    }

    public int getQzid() {
        return qzid;
    }

    public int getGid() {
        return gid;
    }

    public String getMemberid() {
        return memberid;
    }
}
