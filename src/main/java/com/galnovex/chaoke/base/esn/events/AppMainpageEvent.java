package com.galnovex.chaoke.base.esn.events;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Event posted on the EventBus.
 */
public class AppMainpageEvent {

    private int type;
    private int isSystype;
    private String name;
    private String url;
    private JSONObject bootObject;
    private JSONArray navArray;

    public int getType() {
        return type;
    }

    public int getIsSystype() {
        return isSystype;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getBootObject() {
        return bootObject;
    }

    public JSONArray getNavArray() {
        return navArray;
    }

    public void setBootObject(JSONObject bootObject) {
        this.bootObject = bootObject;
    }

    public void setNavArray(JSONArray navArray) {
        this.navArray = navArray;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsSystype(int isSystype) {
        this.isSystype = isSystype;
    }
}
