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
        private String conferenceMode;
        private String operator;
        private long talktime;
        private String type;

        public String getConferenceMode() {
            return conferenceMode;
        }

        public void setConferenceMode(String conferenceMode) {
            this.conferenceMode = conferenceMode;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public long getTalktime() {
            return talktime;
        }

        public void setTalktime(long talktime) {
            this.talktime = talktime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

}
