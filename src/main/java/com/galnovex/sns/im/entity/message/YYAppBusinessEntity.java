package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYAppBusinessEntity implements Serializable {
    public YYAppBusinessEntity() {
    }

    /** The card of a public account article: its title, digest, address and cover; an empty card without one. */
    public YYAppBusinessEntity(com.galnovex.sns.im.entity.YYMessagePubContent pub) {
        if (pub == null) {
            return;
        }
        this.title = pub.getTitle();
        this.content = pub.getDigest();
        this.url = pub.getContentSourceUrl();
        this.icon = pub.getCoverThumbId();
    }

    private String backgroundColor;
    private String content;
    private String customData;
    private String extend_type;
    private boolean forbid_forward;
    private String from_id;
    private String from_name;
    private String from_type;
    private String icon;
    private String markImg;
    private String qz_id;
    private String qz_name;
    private String textColor;
    private String title;
    private String url;
    private String userid;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /** customData read as a JSON object (empty when it is none). */
    public org.json.JSONObject getCustomDataJson() {
        try {
            return new org.json.JSONObject(customData);
        } catch (Exception e) {
            return new org.json.JSONObject();
        }
    }

    public String getExtend_type() {
        return extend_type;
    }

    public void setExtend_type(String extend_type) {
        this.extend_type = extend_type;
    }

    public boolean isForbid_forward() {
        return forbid_forward;
    }

    public void setForbid_forward(boolean forbid_forward) {
        this.forbid_forward = forbid_forward;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMarkImg() {
        return markImg;
    }

    public void setMarkImg(String markImg) {
        this.markImg = markImg;
    }

    public String getQz_id() {
        return qz_id;
    }

    public void setQz_id(String qz_id) {
        this.qz_id = qz_id;
    }

    public String getQz_name() {
        return qz_name;
    }

    public void setQz_name(String qz_name) {
        this.qz_name = qz_name;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
