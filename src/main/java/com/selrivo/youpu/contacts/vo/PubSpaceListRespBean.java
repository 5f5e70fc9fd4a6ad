package com.selrivo.youpu.contacts.vo;

import java.util.List;

/**
 * The spaces that have a public service account: flag 0 with the space ids in result, or a
 * non-zero flag with msg.
 */
public class PubSpaceListRespBean {

    private int flag;
    private String msg;
    private List<String> result;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getResult() {
        return result;
    }
}
