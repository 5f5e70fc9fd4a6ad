// Stand-in for iFlytek speech SDK: a speech error with its code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    static final int ERROR_NO_SERVICE = 20001;
    static final int ERROR_RECOGNIZER = 20002;
    static final int ERROR_NO_MATCH = 20003;
    static final int ERROR_SYNTHESIS = 20004;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    @Override
    public String toString() {
        return getMessage() + " (" + errorCode + ")";
    }
}
