package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BaseFileModel implements Serializable {

    private int fid;

    public int getFid() {
        return fid;
    }
}
