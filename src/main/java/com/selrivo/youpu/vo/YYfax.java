package com.selrivo.youpu.vo;

/**
 * The red packet service page address and the data posted to it.
 */
public class YYfax implements java.io.Serializable {
    private String url;
    private String jsonData;
    private String jsonSessionToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonSessionToken() {
        return jsonSessionToken;
    }

    public void setJsonSessionToken(String jsonSessionToken) {
        this.jsonSessionToken = jsonSessionToken;
    }
}
