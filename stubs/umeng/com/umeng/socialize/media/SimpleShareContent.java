// Stand-in for Umeng social SDK: text, title, link and image shared to one platform.
package com.umeng.socialize.media;

public class SimpleShareContent implements UMediaObject {
    private String shareContent;
    private String title;
    private String targetUrl;
    private g shareImage;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareImage(g image) {
        shareImage = image;
    }
}
