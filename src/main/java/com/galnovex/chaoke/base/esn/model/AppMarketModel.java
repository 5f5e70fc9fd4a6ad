package com.galnovex.chaoke.base.esn.model;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppMarketModel implements Serializable {

    private String typeName;
    private int type;
    private List<AppModel> list;

    public String getTypeName() {
        return typeName;
    }

    public int getType() {
        return type;
    }

    public List<AppModel> getList() {
        return list;
    }

    public static class AppModel implements Serializable {
    }
}
