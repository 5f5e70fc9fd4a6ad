package com.galnovex.sns.im.exception;

public class YYIMConnectException extends YYIMException {
    public YYIMConnectException() {
    }

    public YYIMConnectException(String message) {
        super(message);
    }

    public YYIMConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMConnectException(Throwable cause) {
        super(cause);
    }
}
