package com.galnovex.sns.im.exception;

public class YYIMIllegalAppStateException extends RuntimeException {
    public YYIMIllegalAppStateException() {
    }

    public YYIMIllegalAppStateException(String message) {
        super(message);
    }

    public YYIMIllegalAppStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMIllegalAppStateException(Throwable cause) {
        super(cause);
    }
}
