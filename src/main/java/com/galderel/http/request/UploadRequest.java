package com.galderel.http.request;

import java.util.Map;

/**
 * One file upload: the file, its content type, the form fields sent before it, the target url and
 * the tag that identifies the upload.
 */
public class UploadRequest {
    private final String tag;
    private final String url;
    private final String filePath;
    private final String contentType;
    private final Map<String, String> bodyParams;

    public UploadRequest(String tag, String url, String filePath, String contentType, Map<String, String> bodyParams) {
        this.tag = tag;
        this.url = url;
        this.filePath = filePath;
        this.contentType = contentType;
        this.bodyParams = bodyParams;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }
}
