package com.galnovex.sns.im.entity.todo;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class TodoOptEntity implements Serializable {
    private String memberId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

}
