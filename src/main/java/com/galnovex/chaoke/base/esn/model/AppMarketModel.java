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

        private String name;
        private String isvName;
        private String logo;
        private String btnName;
        private String btnUrl;

        public String getName() {
            return name;
        }

        public String getIsvName() {
            return isvName;
        }

        public String getLogo() {
            return logo;
        }

        public String getBtnName() {
            return btnName;
        }

        public String getBtnUrl() {
            return btnUrl;
        }
    }
}
