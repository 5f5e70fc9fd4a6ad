package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYIntelligentResultEntity implements Serializable {
    private String entity;
    private String text;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
