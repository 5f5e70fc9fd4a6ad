package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageHistroy implements Serializable {
    private long contactReadVersion;
    private List<MessageHistoryItem> list;

    public long getContactReadVersion() {
        return contactReadVersion;
    }

    public void setContactReadVersion(long contactReadVersion) {
        this.contactReadVersion = contactReadVersion;
    }

    public List<MessageHistoryItem> getList() {
        return list;
    }

    public void setList(List<MessageHistoryItem> list) {
        this.list = list;
    }

    public static class MessageHistoryItem implements java.io.Serializable {

    }

}
