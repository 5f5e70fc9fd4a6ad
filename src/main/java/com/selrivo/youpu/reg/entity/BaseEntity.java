package com.selrivo.youpu.reg.entity;

/**
 * A named place of the region lists (province, city, area).
 */
public class BaseEntity implements java.io.Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
