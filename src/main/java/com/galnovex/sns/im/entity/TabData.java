package com.galnovex.sns.im.entity;

import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the app notifications or the to-do centre: its name, type and the app keys it shows.
 */
public class TabData implements ItabData, Serializable {

    private final String name;
    private final int type;
    private final List<String> appKeys = new ArrayList<String>();
    private boolean selected;

    public TabData(String name, int type, String appKey) {
        this.name = name;
        this.type = type;
        if (appKey != null && appKey.length() > 0) {
            appKeys.add(appKey);
        }
    }

    /** The tab of one app. */
    public TabData(YYMessageAppExtra app) {
        this(app.getAppName(), 0, app.getAppkey());
    }

    public String getName() {
        return name;
    }

    /** The tab's id is its type. */
    @Override
    public int getId() {
        return type;
    }

    public int getType() {
        return type;
    }

    public List<String> getAppKeys() {
        return appKeys;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
