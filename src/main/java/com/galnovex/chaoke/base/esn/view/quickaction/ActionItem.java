package com.galnovex.chaoke.base.esn.view.quickaction;

import android.graphics.drawable.Drawable;

/**
 * An entry of a QuickAction menu: its id, title and icon; sticky entries keep the menu open.
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private final boolean sticky;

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
}
