package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Announce implements Serializable {

    private String title;
    private String dept_name;
    private long created;
    private String allowcomment;
    private int feed_id;
    private String announce_id;
    private List<MemailFile> files;
    private String urltype;
    private String docurl;

    public String getTitle() {
        return title;
    }

    public String getDept_name() {
        return dept_name;
    }

    public long getCreated() {
        return created;
    }

    public String getAllowcomment() {
        return allowcomment;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public String getAnnounce_id() {
        return announce_id;
    }

    public List<MemailFile> getFiles() {
        return files;
    }

    public String getUrltype() {
        return urltype;
    }

    public String getDocurl() {
        return docurl;
    }
}
