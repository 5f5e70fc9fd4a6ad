package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "talk_record")
public class TalkRecord implements Serializable {

    @DatabaseField
    private String sessionId;
    @DatabaseField
    private String tel;
    /** Read back from talk_member (TalkMember.record) when a record is loaded from the database. */
    @ForeignCollectionField(eager = true)
    private Collection<TalkMember> members;
    /** The server's record id (talk/deleteTalkRecord takes it). */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String talkId;
    @DatabaseField
    private int memberCount;
    @DatabaseField
    private boolean caller;
    @DatabaseField
    private long created;
    @DatabaseField
    private String telValue;
    @DatabaseField
    private long totalTime;

    public String getSessionId() {
        return sessionId;
    }

    public String getTel() {
        return tel;
    }

    public List<TalkMember> getMembers() {
        return members == null || members instanceof List ? (List<TalkMember>) members : new ArrayList<TalkMember>(members);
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

    public void setMembers(List<TalkMember> members) {
        this.members = members;
    }

    public String getTelValue() {
        return telValue;
    }

    public long getTotalTime() {
        return totalTime;
    }
}
