package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CTask implements Serializable {

    private Files attachs;
    private String start_time;
    private String end_time;
    private String title;
    private String remind_type;
    private String remind_time;
    private String remind_unit;
    private String task_desc;
    private User manager;
    private List<User> joiner_list;
    private List<User> knower_list;
    private int type_id;
    private int type;
    private String is_important;

    public Files getAttachs() {
        return attachs;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTitle() {
        return title;
    }

    public String getRemind_type() {
        return remind_type;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public String getRemind_unit() {
        return remind_unit;
    }

    public String getTask_desc() {
        return task_desc;
    }

    public User getManager() {
        return manager;
    }

    public List<User> getJoiner_list() {
        return joiner_list;
    }

    public List<User> getKnower_list() {
        return knower_list;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTask_desc(String task_desc) {
        this.task_desc = task_desc;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public void setJoiner_list(List<User> joiner_list) {
        this.joiner_list = joiner_list;
    }

    public void setKnower_list(List<User> knower_list) {
        this.knower_list = knower_list;
    }

    public void setIs_important(String is_important) {
        this.is_important = is_important;
    }

    public void setRemind_type(String remind_type) {
        this.remind_type = remind_type;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public void setRemind_unit(String remind_unit) {
        this.remind_unit = remind_unit;
    }

    public void setAttachs(Files attachs) {
        this.attachs = attachs;
    }

    public boolean isImportant() {
        return "1".equals(is_important);
    }
}
