package com.galnovex.sns.im.http;

/**
 * A sent HTTP request as the callbacks see it: its url and the status code it got (-1 when no
 * answer came).
 */
public class Request<T> {

    private final String url;
    private final int code;

    public Request(String url, int code) {
        this.url = url;
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }
}
