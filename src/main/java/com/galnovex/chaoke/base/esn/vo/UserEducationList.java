package com.galnovex.chaoke.base.esn.vo;

import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class UserEducationList extends BaseRespBean {

    private List<Education> data;

    public List<Education> getData() {
        return data;
    }
}
