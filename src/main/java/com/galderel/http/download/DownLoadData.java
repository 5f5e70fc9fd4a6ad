/*
 * Serializable bean describing one download entry, exposed to download code through the
 * DownloadItem getters. DownloadManager hands it to DownloadRunnable, which passes the same
 * instance to every progress callback and flips its pause flag as chunks arrive; the other fields
 * change only through constructors and setters. A separate two-argument constructor builds an
 * entry that carries only a header flag and header text, leaving every download field at its
 * default.
 */
package com.galderel.http.download;

import java.io.Serializable;

public class DownLoadData implements DownloadItem, Serializable {

    private int id;
    private int fileType;
    private String filename;
    private String filets;
    private long size;
    /**
     * Completed byte count as given to a constructor or setCompeleteSize; DownloadRunnable reports
     * live byte counts through callbacks and does not write here.
     */
    private long compeleteSize;
    private String url;
    private String header;
    private boolean isShow;
    /**
     * False for download entries; only the header constructor or setIsHeader makes it true.
     */
    private boolean isHeader = false;
    private boolean isChecked = false;
    private long time;
    private int type;
    private int progress;
    /**
     * Starts true, so a fresh entry reads as paused; DownloadRunnable sets it false for each chunk
     * reported while running, and true when a chunk is reported after pause or cancel.
     */
    private boolean isPause = true;
    private String randomId;
    private String fileCode;
    /**
     * Defaults to 9 when no setter runs; none of the constructors change it.
     */
    private int extflag = 9;
    private String fid;
    private String fileext;

    public DownLoadData() {
    }

    /**
     * Full constructor including id; type comes before fileType in the argument list, so swapping
     * these two ints still compiles.
     */
    public DownLoadData(int id, String filename, long size, long compeleteSize, String url, long time, int progress, int type,int fileType, String randomId) {
        this.id = id;
        this.fileType = fileType;
        this.filename = filename;
        this.size = size;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.time = time;
        this.type = type;
        this.progress = progress;
        this.randomId = randomId;
    }

    /**
     * Same as the id constructor without id, which stays 0.
     */
    public DownLoadData(String filename, long size, long compeleteSize, String url, long time, int progress, int type, int fileType, String randomId) {
        this.filename = filename;
        this.size = size;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.time = time;
        this.type = type;
        this.progress = progress;
        this.randomId = randomId;
        this.fileType = fileType;
    }

    /**
     * Adds filets to the previous constructor's fields.
     */
    public DownLoadData(String filename, long size, long compeleteSize, String url, long time, int progress, int type, int fileType, String randomId, String filets) {
        this.filename = filename;
        this.size = size;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.time = time;
        this.type = type;
        this.progress = progress;
        this.randomId = randomId;
        this.fileType = fileType;
        this.filets = filets;
    }

    /**
     * Header-only entry: filename, url and size stay null or 0, and isPause stays true.
     */
    public DownLoadData(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public String getFileext() {
        return fileext;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }

    public int getExtflag() {
        return extflag;
    }

    public void setExtflag(int extflag) {
        this.extflag = extflag;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean pause) {
        isPause = pause;
    }

    public String getRandomId() {
        return randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean show) {
        isShow = show;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public String getFilename() {

        return filename;
    }

    public void setFilename(String filename) {

        this.filename = filename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCompeleteSize() {

        return compeleteSize;
    }

    public void setCompeleteSize(long compeleteSize) {
        this.compeleteSize = compeleteSize;
    }

    public String getUrl() {

        return url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isHeader() {

        return isHeader;
    }

    public void setIsHeader(boolean header) {

        isHeader = header;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFilets() {
        return filets;
    }

    public void setFilets(String filets) {
        this.filets = filets;
    }

    @Override
    public String getFid() {
        return fid;
    }

    /**
     * Returns the same fileext field as getFileext.
     */
    @Override
    public String getExt() {
        return fileext;
    }

    /**
     * The only getter for size, paired with setSize.
     */
    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getDownUrl() {
        return url;
    }

    @Override
    public String getName() {
        return filename;
    }
}
