package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SearchInfo implements Serializable {

    private String key;
    private String is_public;
    private String relation;
    private int isShareMe;
    private int isOtherObjType;
    private int id;
    private String url;
    private int isCheck;
    private String objTypeName;
    private String name;
    private String title;
    private String start_time;
    private String avatar;
    private String end_time;
    private String role;

    public String getKey() {
        return key;
    }

    public String getIs_public() {
        return is_public;
    }

    public String getRelation() {
        return relation;
    }

    public int getIsShareMe() {
        return isShareMe;
    }

    public int getIsOtherObjType() {
        return isOtherObjType;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getObjTypeName() {
        return objTypeName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getRole() {
        return role;
    }
}
