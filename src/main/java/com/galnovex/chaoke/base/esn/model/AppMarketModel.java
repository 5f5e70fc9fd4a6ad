package com.galnovex.chaoke.base.esn.model;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppMarketModel implements Serializable {

    private String typeName;
    private int type;
    private String list;

    public String getTypeName() {
        return typeName;
    }

    public int getType() {
        return type;
    }

    public String getList() {
        return list;
    }

    public static class AppModel implements Serializable {
    }
}
