package com.galnovex.sns.im.wallspace.entity;

import java.io.Serializable;

/**
 * Status code and message of an answer of the wall space service.
 */
public class ReceivedResult implements Serializable {

    private int resultCode;
    private String errorMessage;

    public ReceivedResult() {
    }

    public ReceivedResult(int resultCode, String errorMessage) {
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
