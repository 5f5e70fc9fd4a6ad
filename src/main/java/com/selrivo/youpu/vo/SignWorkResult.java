package com.selrivo.youpu.vo;

/**
 * Server answer holding the sign-in work rules.
 */
public class SignWorkResult implements java.io.Serializable {
    private SignWork data;

    public SignWork getData() {
        return data;
    }

    public void setData(SignWork data) {
        this.data = data;
    }
}
