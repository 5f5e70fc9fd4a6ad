package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "app_classify")
public class AppClassify implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int display_order;
    @DatabaseField
    private String mtime;
    @DatabaseField
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMtime() {
        return mtime;
    }

    public String getIcon() {
        return icon;
    }
}
