package com.galnovex.sns.im.entity.todocenter;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYToDoList implements Serializable {
    private int flag;
    private String msg;
    private ResultBean result;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean implements java.io.Serializable {

    }

}
