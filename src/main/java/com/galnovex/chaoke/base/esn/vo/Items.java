package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Items implements Serializable {

    private String title;
    private String image;
    private String url;
    private int id;
    private String content_id;
    private String is_read;
    private String whchat_no;
    private String content;
    private String site;
    private long updatetime;
    private int sharenum;
    private int collectnum;
    private String is_collect;
    private int moreid;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getWhchat_no() {
        return whchat_no;
    }

    public String getContent() {
        return content;
    }

    public String getSite() {
        return site;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getSharenum() {
        return sharenum;
    }

    public int getCollectnum() {
        return collectnum;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public int getMoreid() {
        return moreid;
    }
}
