package com.galnovex.ai.xiaoyoulibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The assistant's schedule answer (the extend JSON of a calendar row) and the card's state.
 */
public class CalendarBean implements Serializable {
    private String text;
    private Attributes attributes;
    private boolean clickcomfirm;
    private boolean clickcancel;
    private boolean selectcomfirm;

    public String getText() { return text; }
    public Attributes getAttributes() { return attributes; }
    public void setAttributes(Attributes attributes) { this.attributes = attributes; }
    public boolean isClickcomfirm() { return clickcomfirm; }
    public void setClickcomfirm(boolean clickcomfirm) { this.clickcomfirm = clickcomfirm; }
    public boolean isClickcancel() { return clickcancel; }
    public void setClickcancel(boolean clickcancel) { this.clickcancel = clickcancel; }
    public boolean isSelectcomfirm() { return selectcomfirm; }
    public void setSelectcomfirm(boolean selectcomfirm) { this.selectcomfirm = selectcomfirm; }

    public static class Attributes implements Serializable {
        private String topic;
        private String time;
        private List<CalendarSelectBean> participates;

        public String getTopic() { return topic; }
        public void setTopic(String topic) { this.topic = topic; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public List<CalendarSelectBean> getParticipates() { return participates; }
        public void setParticipates(List<CalendarSelectBean> participates) { this.participates = participates; }
    }
}
