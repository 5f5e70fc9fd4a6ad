package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TopicFile implements Serializable {

    private List<MemailFile> fileList;
    private List<String> delList;

    public List<MemailFile> getFileList() {
        return fileList;
    }

    public List<String> getDelList() {
        return delList;
    }
}
