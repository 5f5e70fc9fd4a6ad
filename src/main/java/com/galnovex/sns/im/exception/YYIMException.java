package com.galnovex.sns.im.exception;

public class YYIMException extends Exception {
    public YYIMException() {
    }

    public YYIMException(String message) {
        super(message);
    }

    public YYIMException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMException(Throwable cause) {
        super(cause);
    }
}
