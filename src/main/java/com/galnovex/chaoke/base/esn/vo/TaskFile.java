package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TaskFile implements Serializable {

    private String fileExtension;
    private String fid;
    private String fileKey;
    private String fileName;
    private String fileSize;

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
