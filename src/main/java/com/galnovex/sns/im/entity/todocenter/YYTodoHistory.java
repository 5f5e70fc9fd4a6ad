package com.galnovex.sns.im.entity.todocenter;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYTodoHistory implements Serializable {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean implements java.io.Serializable {

    }

}
