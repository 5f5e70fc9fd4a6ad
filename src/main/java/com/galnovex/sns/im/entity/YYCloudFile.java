package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYCloudFile implements Serializable {
    public static final String CREATOR = "creator";
    public static final String CREATORDATE = "creatordate";
    public static final String DOWNLOADCOUNTS = "downloadcounts";
    public static final String ID = "id";
    public static final String ISDIR = "isdir";
    public static final String LOCAL_PATH = "local_path";
    public static final String MODIFY_DATE = "modify_date";
    public static final String NAME = "name";
    public static final String PARENTDIRID = "parentdirid";
    public static final String PARENT_OWNER = "parent_owner";
    public static final String SIZE = "size";
    public static final String UUID = "uuid";
    private String id;
    private String parentDirId;
    private String parentOwner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public String getParentOwner() {
        return parentOwner;
    }

    public void setParentOwner(String parentOwner) {
        this.parentOwner = parentOwner;
    }

}
