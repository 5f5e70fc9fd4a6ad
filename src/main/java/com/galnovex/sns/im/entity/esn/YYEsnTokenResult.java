package com.galnovex.sns.im.entity.esn;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYEsnTokenResult implements Serializable {
    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The same data as {@link YYEsnPaidStatus}'s. */
    public static class DataBean extends YYEsnPaidStatus.DataBean {
    }

}
