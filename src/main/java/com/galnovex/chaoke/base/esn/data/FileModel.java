package com.galnovex.chaoke.base.esn.data;

import com.galderel.http.download.DownloadItem;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys). A library file that the
 * library's picker hands a chat, or its screen shares, is read as a DownloadItem: its size is
 * fileSize and its address fileDownUrl.
 */
public class FileModel extends BaseFileModel implements Serializable, DownloadItem {

    private String belongs;
    private boolean checked;
    private String powers;
    private String filename;
    private String fileext;
    private String uname;
    private String highLightTitle;
    private int extflag;
    private String thumb;
    private Integer fileSize;
    private long created;
    private String logo;
    private boolean secret;
    private String fts;
    private String url;
    private String ext;
    private String printUrl;
    private String fileDownUrl;
    private int fileType;
    private String fileCode;
    private int followStatus;
    private int showDetail;
    private String filePreviewUrl;
    private int status;
    private String name;
    private int canDelete;
    private int canDownload;
    private int cid;
    private String cname;
    private String newfid;
    private String filepath;

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public void setIsChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public String getBelongs() {
        return belongs;
    }

    public String getPowers() {
        return powers;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileext() {
        return fileext;
    }

    public String getUname() {
        return uname;
    }

    public String getHighLightTitle() {
        return highLightTitle;
    }

    public int getExtflag() {
        return extflag;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isChecked() {
        return checked;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public long getCreated() {
        return created;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isSecret() {
        return secret;
    }

    public String getFts() {
        return fts;
    }

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }

    public String getPrintUrl() {
        return printUrl;
    }

    public void setFileDownUrl(String fileDownUrl) {
        this.fileDownUrl = fileDownUrl;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileDownUrl() {
        return fileDownUrl;
    }

    public long getSize() {
        return fileSize == null ? 0 : fileSize;
    }

    public String getDownUrl() {
        return fileDownUrl;
    }

    public String getFileCode() {
        return fileCode;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setExtflag(int extflag) {
        this.extflag = extflag;
    }

    public boolean isShowDetail() {
        return showDetail != 0;
    }

    public void setFilePreviewUrl(String filePreviewUrl) {
        this.filePreviewUrl = filePreviewUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getFilePreviewUrl() {
        return filePreviewUrl;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public int getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(int canDownload) {
        this.canDownload = canDownload;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setShowDetail(int showDetail) {
        this.showDetail = showDetail;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public void setFts(String fts) {
        this.fts = fts;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCname() {
        return cname;
    }

    public int getCid() {
        return cid;
    }

    public String getNewfid() {
        return newfid;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    /**
     * The file type index of fileext, as ESNConstants.ICON orders them: 0 word, 1 ppt, 2 excel,
     * 3 txt, 4 pdf, 5 zip, 6 video, 7 picture, 8 music, 9 other.
     */
    public int changeExt() {
        String e = fileext == null ? "" : fileext.toLowerCase();
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        String[][] types = {
                {"doc", "docx", "wps", "dps", "wpt"},
                {"pot", "potx", "ppt", "pptx", "dpt", "pps", "ppsx"},
                {"xls", "xlsx"},
                {"txt"},
                {"pdf"},
                {"rar", "zip"},
                {"avi", "rmvb", "rm", "asf", "divx", "mpg", "mpeg", "mpe", "wmv", "mp4", "mkv", "vob", "3gp", "mov"},
                {"jpg", "jpeg", "bmp", "psd", "png", "gif"},
                {"mp3", "wav", "wma"}};
        for (int i = 0; i < types.length; i++) {
            for (String t : types[i]) {
                if (t.equals(e)) {
                    return i;
                }
            }
        }
        return 9;
    }
}
