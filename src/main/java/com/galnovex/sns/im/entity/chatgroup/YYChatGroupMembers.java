package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupMembers implements Serializable {
    private List<Member> list;

    public List<Member> getList() {
        return list;
    }

    public void setList(List<Member> list) {
        this.list = list;
    }

    public static class Member implements java.io.Serializable {

    }

}
