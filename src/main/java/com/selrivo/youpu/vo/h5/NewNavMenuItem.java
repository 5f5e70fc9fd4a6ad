package com.selrivo.youpu.vo.h5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a web page's navigation bar (left, centre or right).
 */
public class NewNavMenuItem implements java.io.Serializable {
    private String title;
    private String titleColor;
    private String icon;
    private String iconColor;
    private String callback;
    private int fontType;
    private int titlePosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
    }

    /**
     * The item as the navigation bar views read it; null values are left out.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("title", title);
            json.putOpt("titleColor", titleColor);
            json.putOpt("icon", icon);
            json.putOpt("iconColor", iconColor);
            json.putOpt("callback", callback);
            json.put("fontType", fontType);
            json.put("titlePosition", titlePosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
