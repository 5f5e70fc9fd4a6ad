package com.galnovex.chaoke.base.esn.vo;

import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class UserCareerList extends BaseRespBean {

    private List<Resume> data;

    public List<Resume> getData() {
        return data;
    }
}
