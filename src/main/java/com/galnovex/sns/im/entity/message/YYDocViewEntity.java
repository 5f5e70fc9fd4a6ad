package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYDocViewEntity implements Serializable {
    private String downloadUrl;
    private String previewUrl;
    private int status;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
