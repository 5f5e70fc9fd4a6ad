package com.galnovex.netlibrary;

/**
 * A failed request. The code is the HTTP status for an answer other than 2xx, or one of the
 * app's own codes (0 unknown, 1 network failure, 2 bad request, 3 offline, 4 no cache, 5 canceled).
 */
public class HttpException extends Exception {

    private final int errorCode;

    public HttpException(int errorCode, Throwable cause) {
        super(cause == null ? "error code " + errorCode : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "HttpException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
