package com.galnovex.sns.im.entity.intelligent;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYIntelligentContent implements Serializable {
    private String intelligentResult;

    public String getIntelligentResult() {
        return intelligentResult;
    }

    public void setIntelligentResult(String intelligentResult) {
        this.intelligentResult = intelligentResult;
    }

}
