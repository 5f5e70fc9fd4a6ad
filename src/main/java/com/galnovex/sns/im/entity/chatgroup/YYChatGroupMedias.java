package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupMedias implements Serializable {
    private List<Media> list;

    public List<Media> getList() {
        return list;
    }

    public void setList(List<Media> list) {
        this.list = list;
    }

    public static class Media implements java.io.Serializable {

    }

}
