package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FileInfo implements Serializable {

    private String fname;
    private String path;
    private long filesize;
    private int fid;
    private String thumb;

    public String getFname() {
        return fname;
    }

    public String getPath() {
        return path;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getFid() {
        return fid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
