package com.pelmetia.module;

/**
 * One photo shown in the grids: its file path and whether it is checked.
 */
public class PhotoModel {
    public String path;
    public boolean checked;

    public PhotoModel(String path) {
        this.path = path;
    }
}
