package com.galnovex.sns.im.exception;

public class YYIMMessageException extends YYIMException {
    public YYIMMessageException() {
    }

    public YYIMMessageException(String message) {
        super(message);
    }

    public YYIMMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMMessageException(Throwable cause) {
        super(cause);
    }
}
