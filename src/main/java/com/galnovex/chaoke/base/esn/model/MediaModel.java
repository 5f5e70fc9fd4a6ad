package com.galnovex.chaoke.base.esn.model;

import java.io.Serializable;

/**
 * A picture, video or file on the device, as the pickers list it.
 */
public class MediaModel implements Serializable {

    private String url;
    private int width;
    private int height;
    private boolean checked;
    private long id;
    private long size;
    private boolean selected;
    private String title;
    private String name;
    private long date;
    private String mimeType;

    public MediaModel() {
    }

    public MediaModel(String url, boolean checked, boolean selected, String title, String name, long date, long size, String mimeType) {
        this.url = url;
        this.checked = checked;
        this.selected = selected;
        this.title = title;
        this.name = name;
        this.date = date;
        this.size = size;
        this.mimeType = mimeType;
    }

    public MediaModel(String url, boolean checked, String title, String name, long date, long size, String mimeType, int width, int height) {
        this.url = url;
        this.checked = checked;
        this.title = title;
        this.name = name;
        this.date = date;
        this.size = size;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }
}
