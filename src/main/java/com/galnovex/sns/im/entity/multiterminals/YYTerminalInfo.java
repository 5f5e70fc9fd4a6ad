/*
 * Plain holder for one connected terminal: an id, the modle string, an app type code and a login
 * time. Its getters and setters store and return values with no other logic.
 */
package com.galnovex.sns.im.entity.multiterminals;

/**
 * 多端链接信息实体
 */

public class YYTerminalInfo {
    private String id;
    private String modle;
    private int appType;
    private long loginTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModle() {
        return modle;
    }

    public void setModle(String modle) {
        this.modle = modle;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
