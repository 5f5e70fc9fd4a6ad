package com.galnovex.sns.im.entity.file;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class UploadResultEntity implements Serializable {
    private String data;
    private int error_code;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

}
