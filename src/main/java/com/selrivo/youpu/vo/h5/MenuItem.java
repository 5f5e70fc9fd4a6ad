package com.selrivo.youpu.vo.h5;

/**
 * A menu entry of a web page's navigation bar: key is the handler to call, value its text.
 */
public class MenuItem implements java.io.Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
