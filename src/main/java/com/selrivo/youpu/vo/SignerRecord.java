package com.selrivo.youpu.vo;

import java.util.List;

/**
 * A page of sign-in records; key is the paging key for the next page.
 */
public class SignerRecord implements java.io.Serializable {
    private String key;
    private List<Signer> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Signer> getList() {
        return list;
    }

    public void setList(List<Signer> list) {
        this.list = list;
    }
}
