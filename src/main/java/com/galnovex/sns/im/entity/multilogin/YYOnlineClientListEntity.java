package com.galnovex.sns.im.entity.multilogin;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYOnlineClientListEntity implements Serializable {
    private String list;
    private String result;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
