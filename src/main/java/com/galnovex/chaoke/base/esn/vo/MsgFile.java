package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MsgFile implements Serializable {

    private int ext_num;
    private String ext;
    private String name;
    private String size;
    private String filepath;

    public int getExt_num() {
        return ext_num;
    }

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getFilepath() {
        return filepath;
    }
}
