package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class UserCareerList implements Serializable {

    private int errorCode;
    private List<Resume> data;

    public int getErrorCode() {
        return errorCode;
    }

    public List<Resume> getData() {
        return data;
    }
}
