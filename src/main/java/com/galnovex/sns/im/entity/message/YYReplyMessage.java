package com.galnovex.sns.im.entity.message;

import java.io.Serializable;

/**
 * The message a reply refers to: its packet id, sender, time and content.
 */
public class YYReplyMessage implements Serializable {

    private String id;
    private String from;
    private long date;
    private int contentType;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
