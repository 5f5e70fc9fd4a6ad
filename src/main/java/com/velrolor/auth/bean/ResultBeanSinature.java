package com.velrolor.auth.bean;

/**
 * The auth server's answer to a signed (scan or mail) login: code and message.
 */
public class ResultBeanSinature {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
