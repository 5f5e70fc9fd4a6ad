package com.selrivo.youpu.library.model;

import java.io.Serializable;

/**
 * A local media file (image, video, audio or document) found on the device for choosing or
 * uploading.
 */
public class MediaModel implements Serializable {

    private long id;
    private String url;
    private boolean isChecked;
    private boolean status;
    private String title;
    private String name;
    private long date;
    private long size;
    private String mimeType;
    private String album;
    private long albumId;

    public MediaModel() {
    }

    public MediaModel(String url, boolean isChecked, boolean status, String title, String name, long date,
                      long size, String mimeType) {
        this.url = url;
        this.isChecked = isChecked;
        this.status = status;
        this.title = title;
        this.name = name;
        this.date = date;
        this.size = size;
        this.mimeType = mimeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** When the file was added, in seconds. */
    public long getTime() {
        return date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
