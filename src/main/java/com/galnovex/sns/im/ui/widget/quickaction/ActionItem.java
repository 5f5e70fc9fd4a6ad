package com.galnovex.sns.im.ui.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: its action id, title and icon; a sticky entry keeps the menu open
 * when tapped. An entry can carry a file path (the recent image).
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private final boolean sticky;
    private String path;

    public ActionItem(int actionId, String title) {
        this(actionId, title, null, false);
    }

    public ActionItem(int actionId, String title, Drawable icon) {
        this(actionId, title, icon, false);
    }

    public ActionItem(int actionId, String title, Drawable icon, boolean sticky) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
        this.sticky = sticky;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSticky() {
        return sticky;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
