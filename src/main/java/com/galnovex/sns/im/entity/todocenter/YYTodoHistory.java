package com.galnovex.sns.im.entity.todocenter;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYTodoHistory implements Serializable {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /** A history entry has the same fields as an entry of {@link YYToDoList}. */
    public static class ResultBean extends YYToDoList.ResultBean {
    }

}
