/*
 * Wraps a copy of an AppDate with a menu group index and group name so apps can be listed under
 * sections.
 */
package com.selrivo.youpu.vo;

import java.io.Serializable;

public class MenuItemBean extends AppDate implements Serializable {
    private int menuSection;                                 // 应用组
    private String menuTag;                                  // 应用组名
    /**
     * Copies the listed properties from _app one by one, through its getters, into this new
     * instance, then sets the group fields. Any property not named here keeps whatever AppDate's
     * no-argument construction left. A null _app throws NullPointerException on the first getter
     * call.
     */
    public MenuItemBean(AppDate _app, String _menuTag, int _menuSection) {
        this.setMtime(_app.getMtime());
        this.setQz_id(_app.getQz_id());
        this.setNavColor(_app.getNavColor());
        this.setPower(_app.getPower());
        this.setIs_home(_app.getIs_home());
        this.setApp_company(_app.getApp_company());
        this.setApp_type(_app.getApp_type());
        this.setClassify_id(_app.getClassify_id());
        this.setDisplay(_app.getDisplay());
        this.setDisplay_order(_app.getDisplay_order());
        this.setHighest_ver(_app.getHighest_ver());
        this.setLowest_ver(_app.getLowest_ver());
        this.setIcon(_app.getIcon());
        this.setId(_app.getId());
        this.setUrl(_app.getUrl());
        this.setName(_app.getName());
        this.setDes(_app.getDes());
        this.menuTag = _menuTag;
        this.menuSection = _menuSection;
    }

    public String getMenuTag() {
        return menuTag;
    }

    public void setMenuTag(String menuTag) {
        this.menuTag = menuTag;
    }

    public int getMenuSection() {
        return menuSection;
    }

    public void setMenuSection(int menuSection) {
        this.menuSection = menuSection;
    }
}
