package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class QrcodeConfiguredParams extends BaseRespBean {

    private ParamsData data;

    public ParamsData getData() {
        return data;
    }

    public static class ParamsData implements Serializable {
    }
}
