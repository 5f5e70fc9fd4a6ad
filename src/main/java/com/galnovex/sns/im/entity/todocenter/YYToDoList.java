package com.galnovex.sns.im.entity.todocenter;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYToDoList implements Serializable {
    private int flag;
    private String msg;
    private ResultBean result;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /** Fields that a to-do carries both as a list entry and as one of its items. */
    public static class TodoBean implements java.io.Serializable {
        private String appIconUrl;
        private String appId;
        private String appName;
        private String businessData;
        private String businessKey;
        private String content;
        private long createTime;
        private long deadline;
        private int doneStatus;
        private int id;
        private String innerType;
        private String mUrl;
        private String memId;
        private String originMemId;
        private String qzId;
        private String title;
        private String typeName;
        private long updateTime;

        public String getAppIconUrl() {
            return appIconUrl;
        }

        public void setAppIconUrl(String appIconUrl) {
            this.appIconUrl = appIconUrl;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getBusinessData() {
            return businessData;
        }

        public void setBusinessData(String businessData) {
            this.businessData = businessData;
        }

        public String getBusinessKey() {
            return businessKey;
        }

        public void setBusinessKey(String businessKey) {
            this.businessKey = businessKey;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getInnerType() {
            return innerType;
        }

        public void setInnerType(String innerType) {
            this.innerType = innerType;
        }

        public String getMUrl() {
            return mUrl;
        }

        public void setMUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public String getMemId() {
            return memId;
        }

        public void setMemId(String memId) {
            this.memId = memId;
        }

        public String getOriginMemId() {
            return originMemId;
        }

        public void setOriginMemId(String originMemId) {
            this.originMemId = originMemId;
        }

        public String getQzId() {
            return qzId;
        }

        public void setQzId(String qzId) {
            this.qzId = qzId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

    }

    public static class ResultBean extends TodoBean {
        private List<ItemsBean> items;
        private long latestReadTs;
        private int todoCount;
        private long ts;
        private int unReadCount;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        public long getLatestReadTs() {
            return latestReadTs;
        }

        public void setLatestReadTs(long latestReadTs) {
            this.latestReadTs = latestReadTs;
        }

        public int getTodoCount() {
            return todoCount;
        }

        public void setTodoCount(int todoCount) {
            this.todoCount = todoCount;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public int getUnReadCount() {
            return unReadCount;
        }

        public void setUnReadCount(int unReadCount) {
            this.unReadCount = unReadCount;
        }

        public static class ItemsBean extends TodoBean {
            private long readTs;

            public long getReadTs() {
                return readTs;
            }

            public void setReadTs(long readTs) {
                this.readTs = readTs;
            }

        }

    }

}