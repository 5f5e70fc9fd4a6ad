package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Group implements Serializable {

    private String group_name;
    private String gid;
    private String group_logo;
    private String description;
    private int pub;
    private int level;
    private int state;
    private String member_count;
    private String create_time;
    private User creator;
    private List<User> members;

    public String getGroup_name() {
        return group_name;
    }

    public String getGid() {
        return gid;
    }

    public String getGroup_logo() {
        return group_logo;
    }

    public String getDescription() {
        return description;
    }

    public int getPub() {
        return pub;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public String getMember_count() {
        return member_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public User getCreator() {
        return creator;
    }

    public List<User> getMembers() {
        return members;
    }

    public int getLevel() {
        return level;
    }

    public void setGroup_logo(String group_logo) {
        this.group_logo = group_logo;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
