package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BookCarOrder implements Serializable {

    private int status;
    private int id;
    private String stime;
    private String splace;
    private String eplace;

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public String getStime() {
        return stime;
    }

    public String getSplace() {
        return splace;
    }

    public String getEplace() {
        return eplace;
    }
}
