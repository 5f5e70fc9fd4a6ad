/*
 * Holds a qz id, a hash string and two permission flags; none of its fields carries
 * @SerializedName, so keys follow field names.
 */
package com.selrivo.youpu.contacts.vo;

public class QzPermissionRespBean {

    private int qzId;
    private String hash;
    private boolean isChange;//是否有发成员或划分小组的权限
    private boolean isSetting;//是否有空间设置权限

    public int getQzId() {
        return qzId;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * The accessor names keep a doubled Is prefix: callers use isIsChange() and isIsSetting().
     */
    public boolean isIsChange() {
        return isChange;
    }

    public void setIsChange(boolean change) {
        isChange = change;
    }

    public boolean isIsSetting() {
        return isSetting;
    }

    public void setIsSetting(boolean setting) {
        isSetting = setting;
    }
}
