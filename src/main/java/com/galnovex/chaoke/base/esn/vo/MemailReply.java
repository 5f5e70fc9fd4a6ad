package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MemailReply implements Serializable {

    private String id;
    private String rid;
    private String key;
    private String uname;
    private String avatar;
    private String name;
    private String member_id;
    private String created;
    private String content;
    private Files files;
    private boolean outSide;
    private String fid;
    private String username;
    private String client_type;

    public String getId() {
        return id;
    }

    public String getRid() {
        return rid;
    }

    public String getKey() {
        return key;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public Files getFiles() {
        return files;
    }

    public boolean isOutSide() {
        return outSide;
    }

    public String getFid() {
        return fid;
    }

    public String getUsername() {
        return username;
    }

    public String getClient_type() {
        return client_type;
    }
}
