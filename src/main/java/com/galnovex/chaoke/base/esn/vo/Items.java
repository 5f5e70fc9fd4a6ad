package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "items")
public class Items implements Serializable {

    @DatabaseField
    private String title;
    @DatabaseField
    private String image;
    @DatabaseField
    private String url;
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String content_id;
    @DatabaseField
    private String is_read;
    @DatabaseField
    private String whchat_no;
    @DatabaseField
    private String content;
    @DatabaseField
    private String site;
    @DatabaseField
    private String updatetime;
    @DatabaseField
    private String sharenum;
    @DatabaseField
    private int collectnum;
    @DatabaseField
    private String is_collect;
    @DatabaseField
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

    public String getUpdatetime() {
        return updatetime;
    }

    public String getSharenum() {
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

    public void setCollectnum(int collectnum) {
        this.collectnum = collectnum;
    }

    public void setSharenum(String sharenum) {
        this.sharenum = sharenum;
    }
}
