package com.galnovex.sns.im.exception;

public class YYIMTokenException extends YYIMException {
    public YYIMTokenException() {
    }

    public YYIMTokenException(String message) {
        super(message);
    }

    public YYIMTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMTokenException(Throwable cause) {
        super(cause);
    }
}
