package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BookCarOrderInfo implements Serializable {

    private String name;
    private String sites;

    public String getName() {
        return name;
    }

    public String getSites() {
        return sites;
    }
}
