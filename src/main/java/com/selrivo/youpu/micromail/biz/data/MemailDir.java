package com.selrivo.youpu.micromail.biz.data;

import java.io.Serializable;

/**
 * One of the user's own mail folders (fields named as the server's JSON keys).
 */
public class MemailDir implements Serializable {

    private int id;
    private String name;

    public MemailDir(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
