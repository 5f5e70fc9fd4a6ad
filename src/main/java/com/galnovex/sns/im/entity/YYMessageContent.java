package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageContent implements Serializable {
    private String address;
    private String atUser;
    private String attachId;
    private int customType;
    private long dateline;
    private long duration;
    private String esnNotice;
    private String esnSrcData;
    private String extend;
    private String extendBean;
    private String fid;
    private String fileExtension;
    private String fileName;
    private long fileSize;
    private int from;
    private String latitude;
    private String localFilePath;
    private String localThumbPath;
    private String longitude;
    private String message;
    private String messagePubContent;
    private String messages;
    private String operHand;
    private String oppId;
    private String original;
    private String pubContentMap;
    private Integer revokeType;
    private String safeMode;
    private String shareDesc;
    private String shareImageUrl;
    private String shareTitle;
    private String shareUrl;
    private String subAddress;
    private String title;
    private String type;
    private boolean video;
    private YYAppBusinessEntity yyAppBusinessEntity;
    private String yyIntelligentContent;
    private String yyRedPacketEntity;
    private String yyVoipNotifyContent;
    private String yyVoipPubAccountContent;
    private String yyVoipShareContent;
    private int zoom;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAtUser() {
        return atUser;
    }

    public void setAtUser(String atUser) {
        this.atUser = atUser;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEsnNotice() {
        return esnNotice;
    }

    public void setEsnNotice(String esnNotice) {
        this.esnNotice = esnNotice;
    }

    public String getEsnSrcData() {
        return esnSrcData;
    }

    public void setEsnSrcData(String esnSrcData) {
        this.esnSrcData = esnSrcData;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getExtendBean() {
        return extendBean;
    }

    public void setExtendBean(String extendBean) {
        this.extendBean = extendBean;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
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

    public void setFrom(int from) {
        this.from = from;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessagePubContent() {
        return messagePubContent;
    }

    public void setMessagePubContent(String messagePubContent) {
        this.messagePubContent = messagePubContent;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setOperHand(String operHand) {
        this.operHand = operHand;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getPubContentMap() {
        return pubContentMap;
    }

    public void setPubContentMap(String pubContentMap) {
        this.pubContentMap = pubContentMap;
    }

    public Integer getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(Integer revokeType) {
        this.revokeType = revokeType;
    }

    public String getSafeMode() {
        return safeMode;
    }

    public void setSafeMode(String safeMode) {
        this.safeMode = safeMode;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public YYAppBusinessEntity getYyAppBusinessEntity() {
        return yyAppBusinessEntity;
    }

    public void setYyAppBusinessEntity(YYAppBusinessEntity yyAppBusinessEntity) {
        this.yyAppBusinessEntity = yyAppBusinessEntity;
    }

    public String getYyIntelligentContent() {
        return yyIntelligentContent;
    }

    public void setYyIntelligentContent(String yyIntelligentContent) {
        this.yyIntelligentContent = yyIntelligentContent;
    }

    public String getYyRedPacketEntity() {
        return yyRedPacketEntity;
    }

    public void setYyRedPacketEntity(String yyRedPacketEntity) {
        this.yyRedPacketEntity = yyRedPacketEntity;
    }

    public String getYyVoipNotifyContent() {
        return yyVoipNotifyContent;
    }

    public void setYyVoipNotifyContent(String yyVoipNotifyContent) {
        this.yyVoipNotifyContent = yyVoipNotifyContent;
    }

    public String getYyVoipPubAccountContent() {
        return yyVoipPubAccountContent;
    }

    public void setYyVoipPubAccountContent(String yyVoipPubAccountContent) {
        this.yyVoipPubAccountContent = yyVoipPubAccountContent;
    }

    public String getYyVoipShareContent() {
        return yyVoipShareContent;
    }

    public void setYyVoipShareContent(String yyVoipShareContent) {
        this.yyVoipShareContent = yyVoipShareContent;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

}
