package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageDigest implements Serializable {
    private List<MessageItem> list;
    private long personalVersion;
    private String ts;

    public List<MessageItem> getList() {
        return list;
    }

    public void setList(List<MessageItem> list) {
        this.list = list;
    }

    public long getPersonalVersion() {
        return personalVersion;
    }

    public void setPersonalVersion(long personalVersion) {
        this.personalVersion = personalVersion;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public static class MessageItem implements java.io.Serializable {

    }

}
