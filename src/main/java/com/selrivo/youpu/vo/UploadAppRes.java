package com.selrivo.youpu.vo;

/**
 * Result of saving an app; result 1 is success.
 */
public class UploadAppRes implements java.io.Serializable {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
