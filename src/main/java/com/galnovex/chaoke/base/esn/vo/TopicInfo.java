package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "topicinfo")
public class TopicInfo implements Serializable {

    @DatabaseField
    private int recommend_type;
    @DatabaseField
    private boolean _inGroup;
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int is_subject;
    @DatabaseField
    private String name;
    @DatabaseField
    private String logo;
    @DatabaseField
    private String desc;
    @DatabaseField
    private int feed_count;
    @DatabaseField
    private int read_count;
    private HostInfo host;
    @DatabaseField
    private int speech_count;
    @DatabaseField
    private String fans_count;
    @DatabaseField
    private String files_count;
    @DatabaseField
    private String vote_count;
    @DatabaseField
    private int follow_status;
    @DatabaseField
    private int type;
    @DatabaseField
    private int is_recommend;
    @DatabaseField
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

    public String getFans_count() {
        return fans_count;
    }

    public String getFiles_count() {
        return files_count;
    }

    public String getVote_count() {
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

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setFeed_count(int feed_count) {
        this.feed_count = feed_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }
}
