package com.galnovex.chaoke.base.esn.http;

/**
 * A successful answer for IHttpNewCallback: the body, the request's tag, and whether it came
 * from the cache.
 */
public class HttpResult {

    private final String result;
    private final Object tag;
    private final boolean fromCache;

    public HttpResult(String result, Object tag, boolean fromCache) {
        this.result = result;
        this.tag = tag;
        this.fromCache = fromCache;
    }

    public String getResult() {
        return result;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
