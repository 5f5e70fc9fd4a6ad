package com.galnovex.sns.im.entity.content;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYVoipShareContent implements Serializable {
    private String content;
    private String yyUser;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYyUser() {
        return yyUser;
    }

    public void setYyUser(String yyUser) {
        this.yyUser = yyUser;
    }

}
