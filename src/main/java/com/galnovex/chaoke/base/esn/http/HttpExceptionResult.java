package com.galnovex.chaoke.base.esn.http;

import com.galnovex.netlibrary.HttpException;

/**
 * A failed request for IHttpNewCallback: the exception and the request's tag.
 */
public class HttpExceptionResult {

    private final HttpException exception;
    private final Object tag;

    public HttpExceptionResult(HttpException exception, Object tag) {
        this.exception = exception;
        this.tag = tag;
    }

    public HttpException getException() {
        return exception;
    }

    public Object getTag() {
        return tag;
    }
}
