package com.galnovex.sns.im.entity.esnnotify;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class ESNSrcData implements Serializable {
    private int authorid;
    private String content;
    private long created;
    private String detailBtn;
    private String detail_url;
    private int from_id;
    private String highlight;
    private com.alibaba.fastjson.JSONObject note;
    private int qz_id;
    private String rightImg;
    private SrcData srcData;
    private String title;
    private int type;
    private String type_detail;

    public int getAuthorid() {
        return authorid;
    }

    public void setAuthorid(int authorid) {
        this.authorid = authorid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getDetailBtn() {
        return detailBtn;
    }

    public void setDetailBtn(String detailBtn) {
        this.detailBtn = detailBtn;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public com.alibaba.fastjson.JSONObject getNote() {
        return note;
    }

    public void setNote(com.alibaba.fastjson.JSONObject note) {
        this.note = note;
    }

    public int getQz_id() {
        return qz_id;
    }

    public void setQz_id(int qz_id) {
        this.qz_id = qz_id;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public SrcData getSrcData() {
        return srcData;
    }

    public void setSrcData(SrcData srcData) {
        this.srcData = srcData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_detail() {
        return type_detail;
    }

    public void setType_detail(String type_detail) {
        this.type_detail = type_detail;
    }

    public static class SrcData implements java.io.Serializable {
        private String address;
        private String endtime;
        private String feedId;
        private String fid;
        private FromSrcData fromSrcData;
        private int invited_member_id;
        private String parentFeedId;
        private String reply_id;
        private String starttime;
        private String title;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public FromSrcData getFromSrcData() {
            return fromSrcData;
        }

        public void setFromSrcData(FromSrcData fromSrcData) {
            this.fromSrcData = fromSrcData;
        }

        public int getInvited_member_id() {
            return invited_member_id;
        }

        public void setInvited_member_id(int invited_member_id) {
            this.invited_member_id = invited_member_id;
        }

        public String getParentFeedId() {
            return parentFeedId;
        }

        public void setParentFeedId(String parentFeedId) {
            this.parentFeedId = parentFeedId;
        }

        public String getReply_id() {
            return reply_id;
        }

        public void setReply_id(String reply_id) {
            this.reply_id = reply_id;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public static class FromSrcData implements java.io.Serializable {
            private String feedId;
            private String id;
            private String sid;

            public String getFeedId() {
                return feedId;
            }

            public void setFeedId(String feedId) {
                this.feedId = feedId;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

        }

    }

}
