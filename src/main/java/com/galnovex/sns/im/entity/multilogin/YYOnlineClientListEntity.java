package com.galnovex.sns.im.entity.multilogin;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYOnlineClientListEntity implements Serializable {
    private List<Object> list;
    private String result;

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
