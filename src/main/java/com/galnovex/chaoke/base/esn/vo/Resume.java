package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Resume implements Serializable {

    private long st;
    private long et;
    private String companyName;
    private String duty;
    private int id;

    public long getSt() {
        return st;
    }

    public long getEt() {
        return et;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDuty() {
        return duty;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
