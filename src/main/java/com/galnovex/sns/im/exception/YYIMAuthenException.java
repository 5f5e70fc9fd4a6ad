package com.galnovex.sns.im.exception;

public class YYIMAuthenException extends YYIMException {
    public YYIMAuthenException() {
    }

    public YYIMAuthenException(String message) {
        super(message);
    }

    public YYIMAuthenException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMAuthenException(Throwable cause) {
        super(cause);
    }
}
