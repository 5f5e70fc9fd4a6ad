package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class InnerGroupList implements Serializable {
    private boolean isInGroup;
    private List<QzListBean> qzList;

    public boolean isIsInGroup() {
        return isInGroup;
    }

    public void setIsInGroup(boolean isInGroup) {
        this.isInGroup = isInGroup;
    }

    public List<QzListBean> getQzList() {
        return qzList;
    }

    public void setQzList(List<QzListBean> qzList) {
        this.qzList = qzList;
    }

    public static class QzListBean implements java.io.Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
