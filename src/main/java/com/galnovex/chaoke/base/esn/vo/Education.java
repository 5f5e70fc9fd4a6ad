package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Education implements Serializable {

    private int id;
    private long st;
    private String school;
    private long et;
    private String specialty;
    private String edubg;

    public int getId() {
        return id;
    }

    public long getSt() {
        return st;
    }

    public String getSchool() {
        return school;
    }

    public long getEt() {
        return et;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getEdubg() {
        return edubg;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public void setEdubg(String edubg) {
        this.edubg = edubg;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public void setId(int id) {
        this.id = id;
    }
}
