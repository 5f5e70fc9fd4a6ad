package com.galnovex.sns.im.entity.intelligent;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYIntelligentContent implements Serializable {
    private String intelligentResult;
    private String intelligentWord;
    private boolean used;

    public String getIntelligentResult() {
        return intelligentResult;
    }

    public void setIntelligentResult(String intelligentResult) {
        this.intelligentResult = intelligentResult;
    }

    public String getIntelligentWord() {
        return intelligentWord;
    }

    public void setIntelligentWord(String intelligentWord) {
        this.intelligentWord = intelligentWord;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

}
