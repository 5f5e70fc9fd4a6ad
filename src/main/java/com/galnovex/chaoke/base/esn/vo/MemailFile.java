package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemailFile implements Serializable {

    private String filepath;
    private boolean img;
    private long filesize;
    private int ext;
    private String id;
    private String name;
    private boolean uploaded;
    private String fileext;
    private String preview;
    private FvExtData fvExtData;
    private boolean original;
    private boolean deletable;
    private String key;
    private String title;

    public MemailFile() {
    }

    public MemailFile(String id, String name, String filepath, long filesize, String fileext) {
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
    }

    public MemailFile(String id, String name, String filepath, long filesize, String fileext, boolean original) {
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
        this.original = original;
    }

    public MemailFile(String id, String name, String filepath, long filesize, String fileext, FvExtData fvExtData) {
        this.id = id;
        this.name = name;
        this.filepath = filepath;
        this.filesize = filesize;
        this.fileext = fileext;
        this.fvExtData = fvExtData;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setIsImg(boolean isImg) {
        this.img = isImg;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public boolean isImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getFileext() {
        return fileext;
    }

    /** The preview URL; a local file not uploaded yet is its own preview. */
    public String getPreview() {
        return preview != null ? preview : filepath;
    }

    public FvExtData getFvExtData() {
        return fvExtData;
    }

    public boolean isOriginal() {
        return original;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public String getKey() {
        return key;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getTitle() {
        return title;
    }
}
