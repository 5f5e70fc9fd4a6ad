package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class TabData implements Serializable {
    private String appKeys;
    private String name;
    private boolean selected;

    public String getAppKeys() {
        return appKeys;
    }

    public void setAppKeys(String appKeys) {
        this.appKeys = appKeys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
