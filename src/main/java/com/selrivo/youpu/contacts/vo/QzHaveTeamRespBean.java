/*
 * Holds a qz id, full name and short name parsed from qz_id, qz_name and short_name.
 */
package com.selrivo.youpu.contacts.vo;

import com.google.gson.annotations.SerializedName;

public class QzHaveTeamRespBean {

    /**
     * Held as a String, unlike the int qz ids in sibling beans, so convert it before comparing
     * against them.
     */
    @SerializedName("qz_id")
    private String qzId;
    @SerializedName("qz_name")
    private String qzName;
    @SerializedName("short_name")
    private String shortName;

    public String getQzId() {
        return qzId;
    }

    public void setQzId(String qzId) {
        this.qzId = qzId;
    }

    public String getQzName() {
        return qzName;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
