package com.galnovex.chaoke.base.esn.vo.http;

/**
 * HTTP status and body of one answer.
 */
public class ResponseModel {

    private int responseCode;
    private String result;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
