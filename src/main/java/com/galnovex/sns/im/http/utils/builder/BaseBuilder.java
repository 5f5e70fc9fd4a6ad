package com.galnovex.sns.im.http.utils.builder;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.http.utils.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Collects url, headers, parameters and body of one request; build() gives the call to run.
 */
public class BaseBuilder {

    protected final String method;
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<String, String>();
    protected Map<String, String> params = new LinkedHashMap<String, String>();
    protected Map<String, File> files = new LinkedHashMap<String, File>();
    protected Map<String, String> fileNames = new HashMap<String, String>();
    protected String content;
    protected MediaType mediaType;

    public BaseBuilder(String method) {
        this.method = method;
    }

    public BaseBuilder url(String url) {
        this.url = url;
        return this;
    }

    public BaseBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public BaseBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public BaseBuilder addFile(String name, String fileName, File file) {
        files.put(name, file);
        fileNames.put(name, fileName);
        return this;
    }

    public BaseBuilder content(String content) {
        this.content = content;
        return this;
    }

    public BaseBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Adds the parameters that every ESN request carries. */
    public BaseBuilder autoAppendEsnParams() {
        autoAppendEsnParams(params);
        return this;
    }

    /** Adds the parameters that every ESN request carries to the given map and returns it. */
    public static Map<String, String> autoAppendEsnParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("client")) {
            params.put("client", "android");
        }
        if (!params.containsKey("vercode")) {
            params.put("vercode", YYIMChat.getSdkversion());
        }
        if (!params.containsKey("etpId")) {
            params.put("etpId", YYIMSettings.getInstance().getEtpKey());
        }
        if (!params.containsKey("appId")) {
            params.put("appId", YYIMSettings.getInstance().getAppKey());
        }
        if (!params.containsKey("userId")) {
            params.put("userId", YYIMSessionManager.getInstance().getUserId());
        }
        return params;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public String getFileName(String key) {
        return fileNames.get(key);
    }

    public String getContent() {
        return content;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
