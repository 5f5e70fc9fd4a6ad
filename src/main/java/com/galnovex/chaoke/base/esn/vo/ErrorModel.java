package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ErrorModel implements Serializable {

    private String error_code;
    private String error_description;

    public String getError_code() {
        return error_code;
    }

    public String getError_description() {
        return error_description;
    }
}
