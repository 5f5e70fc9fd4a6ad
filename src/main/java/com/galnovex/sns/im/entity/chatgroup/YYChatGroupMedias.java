package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupMedias implements Serializable {
    private List<Media> list;

    public List<Media> getList() {
        return list;
    }

    public void setList(List<Media> list) {
        this.list = list;
    }

    public static class Media implements java.io.Serializable {
        private String attachId;
        private String creator;
        private String fileName;
        private long fileSize;
        private String suffix;
        private long ts;

        public String getAttachId() {
            return attachId;
        }

        public void setAttachId(String attachId) {
            this.attachId = attachId;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

    }

}
