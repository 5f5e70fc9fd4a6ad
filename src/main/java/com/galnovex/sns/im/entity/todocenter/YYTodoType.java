package com.galnovex.sns.im.entity.todocenter;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYTodoType implements Serializable {
    private List<String> result;

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }

}
