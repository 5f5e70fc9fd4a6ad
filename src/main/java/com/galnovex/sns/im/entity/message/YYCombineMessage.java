package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYCombineMessage implements Serializable {
    private int contentType;
    private long dateline;
    private String from;
    private String id;
    private String messageContent;
    private String oppId;
    private String pid;
    private String resPath;
    private String thumPath;
    private String user;
    private String yyChatGroup;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getThumPath() {
        return thumPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getYyChatGroup() {
        return yyChatGroup;
    }

    public void setYyChatGroup(String yyChatGroup) {
        this.yyChatGroup = yyChatGroup;
    }

}
