package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class HasCompanyName implements Serializable {

    private int has_name;

    public int getHas_name() {
        return has_name;
    }
}
