package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BaseFileModel implements Serializable {

    private String fid;
    private boolean dir;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public boolean isDir() {
        return dir;
    }

    public void setIsDir(boolean isDir) {
        this.dir = isDir;
    }
}
