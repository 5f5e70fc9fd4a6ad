package com.galnovex.chaoke.base.esn.vo.h5;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ShareData implements Serializable {

    private String content;
    private String title;
    private String url;
    private String image_url;
    private String share_type;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.image_url = imgUrl;
    }

    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return image_url;
    }

    public String getShare_type() {
        return share_type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
