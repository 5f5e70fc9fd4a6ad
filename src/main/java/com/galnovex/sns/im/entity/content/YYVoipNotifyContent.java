package com.galnovex.sns.im.entity.content;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYVoipNotifyContent implements Serializable {
    private VoipContent content;

    public VoipContent getContent() {
        return content;
    }

    public void setContent(VoipContent content) {
        this.content = content;
    }

    public static class VoipContent implements java.io.Serializable {
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

}
