package com.selrivo.youpu.vo.h5;

import java.util.List;

/**
 * Navigation bar settings sent by a web page: menus, title, colour and right button (type 1 icon, 2 text).
 */
public class NavMenu implements java.io.Serializable {
    private List<MenuItem> values;
    private List<MenuItem> centerValues;
    private String title;
    private String screenOrientation;
    private String navColor;
    private int type;
    private String icon;
    private String rightTitle;

    public List<MenuItem> getValues() {
        return values;
    }

    public void setValues(List<MenuItem> values) {
        this.values = values;
    }

    public List<MenuItem> getCenterValues() {
        return centerValues;
    }

    public void setCenterValues(List<MenuItem> centerValues) {
        this.centerValues = centerValues;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getNavColor() {
        return navColor;
    }

    public void setNavColor(String navColor) {
        this.navColor = navColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }
}
