package com.galnovex.chaoke.base.esn.vo;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MakerRespBean extends BaseRespBean {

    private String data;

    public String getData() {
        return data;
    }
}
