package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MakerRespBean implements Serializable {

    private String data;
    private int errorCode;

    public String getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
