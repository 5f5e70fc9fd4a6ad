package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TopicInfo implements Serializable {

    private int recommend_type;
    private boolean _inGroup;
    private int id;
    private int is_subject;
    private String name;
    private String logo;
    private String desc;
    private int feed_count;
    private int read_count;
    private HostInfo host;
    private int speech_count;
    private int fans_count;
    private int files_count;
    private int vote_count;
    private int follow_status;
    private int type;
    private int is_recommend;
    private String key;
    private List<TopicSimpleInfo> topic_list;

    public int getRecommend_type() {
        return recommend_type;
    }

    public boolean is_inGroup() {
        return _inGroup;
    }

    public int getId() {
        return id;
    }

    public int getIs_subject() {
        return is_subject;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public int getFeed_count() {
        return feed_count;
    }

    public int getRead_count() {
        return read_count;
    }

    public HostInfo getHost() {
        return host;
    }

    public int getSpeech_count() {
        return speech_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getFiles_count() {
        return files_count;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public String getKey() {
        return key;
    }

    public List<TopicSimpleInfo> getTopic_list() {
        return topic_list;
    }

    public void setHost(HostInfo host) {
        this.host = host;
    }

    public void setHost(HostInfo host) {
        this.host = host;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }
}
