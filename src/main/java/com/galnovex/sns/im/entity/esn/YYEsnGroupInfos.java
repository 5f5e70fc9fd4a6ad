package com.galnovex.sns.im.entity.esn;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYEsnGroupInfos implements Serializable {
    private String error_code;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

}
