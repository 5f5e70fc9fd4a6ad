package com.galnovex.netlibrary;

import java.util.Map;
import java.util.Set;

/**
 * One request: url, headers, params (or a post body of a given type) and the tag that the
 * callbacks get back and that cancels it.
 */
public class HttpParam {

    /** How a post sends its data: Map as a form, JSON as the body text. */
    public enum PostParamType {
        Map, JSON
    }

    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    private PostParamType postParamType;
    private String postBody;
    private Object tag;

    /** Common params (access_token, qz_id, vercode, ...) are added by HttpManager. */
    private final boolean addCommonParams = true;
    /** A login request carries no access_token. */
    private final boolean loginRequest = false;
    private final boolean needQzId = true;
    /** Sends the hash of the cached answer so the server may answer "not modified". */
    private boolean notModifiedEnabled;
    private final String notModifiedKey = null;
    private Set<String> paramsExcludeFromCacheKey;
    private boolean showDialog = true;
    private boolean forceRefresh;
    private boolean needCache;
    private boolean encrypt = true;
    private boolean useCurrentThread;

    public HttpParam(String url, Map<String, String> params, Object tag) {
        this(url, null, params, tag);
    }

    public HttpParam(String url, Map<String, String> headers, Map<String, String> params, Object tag) {
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.tag = tag;
    }

    public HttpParam(String url, Map<String, String> headers, PostParamType postParamType, String postBody, Object tag) {
        this.url = url;
        this.headers = headers;
        this.postParamType = postParamType;
        this.postBody = postBody;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public PostParamType getPostParamType() {
        return postParamType;
    }

    public String getPostBody() {
        return postBody;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isAddCommonParams() {
        return addCommonParams;
    }

    public boolean isLoginRequest() {
        return loginRequest;
    }

    public boolean isNeedQzId() {
        return needQzId;
    }

    public boolean isNotModifiedEnabled() {
        return notModifiedEnabled;
    }

    public String getNotModifiedKey() {
        return notModifiedKey;
    }

    /** Sends the hash of the cached answer so the server may answer "not modified". */
    public void setNotModifiedEnabled(boolean notModifiedEnabled) {
        this.notModifiedEnabled = notModifiedEnabled;
    }

    /** The name some callers use for setNotModifiedEnabled. */
    public void b(boolean notModifiedEnabled) {
        setNotModifiedEnabled(notModifiedEnabled);
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /** The name some callers use for setEncrypt. */
    public void c(boolean encrypt) {
        setEncrypt(encrypt);
    }

    public void setUseCache(boolean useCache) {
        setNeedCache(useCache);
    }

    public void setUseCurrentThread(boolean useCurrentThread) {
        this.useCurrentThread = useCurrentThread;
    }

    public Set<String> getParamsExcludeFromCacheKey() {
        return paramsExcludeFromCacheKey;
    }

    public void setParamsExcludeFromCacheKey(Set<String> keys) {
        this.paramsExcludeFromCacheKey = keys;
    }

    /** The params left out of the cache name (same as setParamsExcludeFromCacheKey). */
    public void setParamKeys(Set<String> keys) {
        setParamsExcludeFromCacheKey(keys);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        setNeedCache(cacheEnabled);
    }
}
