package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYInnerGroupMember implements Serializable {
    private YYUser iUser;

    public YYUser getiUser() {
        return iUser;
    }

    public void setIUser(YYUser iUser) {
        this.iUser = iUser;
    }

}
