package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkRecord implements Serializable {

    private String sessionId;
    private String tel;
    private List members;
    private int id;
    private String talkId;
    private int memberCount;
    private boolean caller;
    private long created;
    private String telValue;
    private long totalTime;

    public String getSessionId() {
        return sessionId;
    }

    public String getTel() {
        return tel;
    }

    public List getMembers() {
        return members;
    }

    public int getId() {
        return id;
    }

    public String getTalkId() {
        return talkId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isCaller() {
        return caller;
    }

    public long getCreated() {
        return created;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setMembers(List members) {
        this.members = members;
    }

    public String getTelValue() {
        return telValue;
    }

    public long getTotalTime() {
        return totalTime;
    }
}
