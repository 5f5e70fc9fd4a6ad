package com.galnovex.sns.im.entity.content;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYVoipNotifyContent implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
