package com.galnovex.chaoke.base.esn.events;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BottomNavTab implements Serializable {

    private int page;
    private String title;
    private String selected_icon;
    private String icon;
    private String link;
    private String type;

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getSelected_icon() {
        return selected_icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSelected_icon(String selected_icon) {
        this.selected_icon = selected_icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }
}
