package com.selrivo.youpu.vo;

import java.util.List;

/**
 * An app category as the server lists it: its apps are in app_datas.
 */
public class AppInfo implements java.io.Serializable {
    private String id;
    private String name;
    private String icon;
    private String mtime;
    private String display_order;
    private List<AppDate> app_datas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }

    public List<AppDate> getApp_datas() {
        return app_datas;
    }

    public void setApp_datas(List<AppDate> app_datas) {
        this.app_datas = app_datas;
    }
}
