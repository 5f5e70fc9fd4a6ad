package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * A folder of pictures on the device: its path, name and picture count.
 */
public class ImageFloder implements Serializable {

    private String dir;
    private String firstImagePath;
    private int count;
    private String name;

    public void setDir(String dir) {
        this.dir = dir;
        this.name = dir == null ? null : dir.substring(dir.lastIndexOf('/') + 1);
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }
}
