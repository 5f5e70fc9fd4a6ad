package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.galnovex.sns.im.entity.content.YYVoipNotifyContent;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.entity.content.YYVoipShareContent;
import com.galnovex.sns.im.entity.esnnotify.ESNNotice;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.intelligent.YYIntelligentContent;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.entity.message.YYMessageExtend;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The content of a message of any kind, kept as JSON in the message's text: the text itself,
 * the file of a media message, a location, a card, a red packet, the messages of a combined
 * message, and so on. Message types: 2 text, 4 file, 8 image, 9 red packet, 10 video, 15
 * combined, 64 voice, 128 location, 256 share, 512 app card.
 */
public class YYMessageContent implements Serializable {

    private String message;
    private int type;
    private int customType;
    private String attachId;
    private String fileName;
    private String fileExtension;
    private long fileSize;
    private String fid;
    private String localFilePath;
    private String localThumbPath;
    private int original;
    private long duration;
    private int zoom;
    private double latitude;
    private double longitude;
    private String address;
    private String subAddress;
    private String title;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String shareImageUrl;
    private String extend;
    private List<String> atUser;
    private List<YYCombineMessage> messages;
    private List<String> digests;
    private String combineId;
    private Integer revokeType;
    private int safeMode;
    private int from;
    private long dateline;
    private String oppId;
    private String operHand;
    private String cipher;
    private String createQrcodeUserId;
    private String oppContent;
    private ESNNotice esnNotice;
    private YYMessagePubContent messagePubContent;
    private List<YYMessagePubContent> pubContentMap;
    private YYAppBusinessEntity yyAppBusinessEntity;
    private YYIntelligentContent yyIntelligentContent;
    private YYRedPacketEntity yyRedPacketEntity;
    private YYVoipNotifyContent yyVoipNotifyContent;
    private YYVoipPubAccountContent yyVoipPubAccountContent;
    private YYVoipShareContent yyVoipShareContent;

    public YYMessageContent() {
    }

    public YYMessageContent(int type) {
        this.type = type;
        this.dateline = System.currentTimeMillis();
    }

    public YYMessageContent(String message, int type) {
        this(type);
        this.message = message;
    }

    /** The JSON text of a content, as stored in a message. */
    public static String parseContent(YYMessageContent content) {
        return content == null ? null : JSON.toJSONString(content);
    }

    /**
     * The content of a message's text. Text that is not a JSON object is the plain text of the
     * message.
     */
    public static YYMessageContent parseMessage(String text, Integer type) {
        YYMessageContent content = null;
        if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
            try {
                content = JSON.parseObject(text, YYMessageContent.class);
            } catch (Exception e) {
                content = null;
            }
        }
        if (content == null) {
            content = new YYMessageContent();
            content.message = text;
        }
        if (type != null) {
            content.type = type;
        }
        return content;
    }

    public static YYMessageContent parseMessage(String text, int type) {
        return parseMessage(text, Integer.valueOf(type));
    }

    /** A video file; a short video recorded in a chat (micro video) carries its length. */
    @JSONField(serialize = false)
    public boolean isVideo() {
        return type == YYMessage.CONTENT_MICROVIDEO && duration <= 0;
    }

    /** The extension parsed, e.g. the message a reply refers to. */
    @JSONField(serialize = false)
    public YYMessageExtend getExtendBean() {
        if (TextUtils.isEmpty(extend) || !extend.trim().startsWith("{")) {
            return null;
        }
        try {
            return JSON.parseObject(extend, YYMessageExtend.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The data of an ESN notice. */
    @JSONField(serialize = false)
    public ESNSrcData getEsnSrcData() {
        if (esnNotice == null || TextUtils.isEmpty(esnNotice.getEsndata())) {
            return null;
        }
        try {
            return JSON.parseObject(esnNotice.getEsndata(), ESNSrcData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public List<String> getAtUser() {
        return atUser;
    }

    public void setAtUser(List<String> atUser) {
        this.atUser = atUser;
    }

    public List<YYCombineMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<YYCombineMessage> messages) {
        this.messages = messages;
    }

    public List<String> getDigests() {
        return digests;
    }

    public void setDigests(List<String> digests) {
        this.digests = digests;
    }

    public String getCombineId() {
        return combineId;
    }

    public void setCombineId(String combineId) {
        this.combineId = combineId;
    }

    public Integer getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(Integer revokeType) {
        this.revokeType = revokeType;
    }

    public int getSafeMode() {
        return safeMode;
    }

    public void setSafeMode(int safeMode) {
        this.safeMode = safeMode;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCreateQrcodeUserId() {
        return createQrcodeUserId;
    }

    public void setCreateQrcodeUserId(String createQrcodeUserId) {
        this.createQrcodeUserId = createQrcodeUserId;
    }

    public String getOppContent() {
        return oppContent;
    }

    public void setOppContent(String oppContent) {
        this.oppContent = oppContent;
    }

    public String getOperHand() {
        return operHand;
    }

    public void setOperHand(String operHand) {
        this.operHand = operHand;
    }

    public ESNNotice getEsnNotice() {
        return esnNotice;
    }

    public void setEsnNotice(ESNNotice esnNotice) {
        this.esnNotice = esnNotice;
    }

    public YYMessagePubContent getMessagePubContent() {
        return messagePubContent;
    }

    public void setMessagePubContent(YYMessagePubContent messagePubContent) {
        this.messagePubContent = messagePubContent;
    }

    public List<YYMessagePubContent> getPubContentMap() {
        return pubContentMap;
    }

    public void setPubContentMap(List<YYMessagePubContent> pubContentMap) {
        this.pubContentMap = pubContentMap;
    }

    public YYAppBusinessEntity getYyAppBusinessEntity() {
        return yyAppBusinessEntity;
    }

    /** The entity is also the extension (as a received card carries it), unless one is set. */
    public void setYyAppBusinessEntity(YYAppBusinessEntity yyAppBusinessEntity) {
        this.yyAppBusinessEntity = yyAppBusinessEntity;
        if (yyAppBusinessEntity != null && TextUtils.isEmpty(extend)) {
            extend = JSON.toJSONString(yyAppBusinessEntity);
        }
    }

    public YYIntelligentContent getYyIntelligentContent() {
        return yyIntelligentContent;
    }

    public void setYyIntelligentContent(YYIntelligentContent yyIntelligentContent) {
        this.yyIntelligentContent = yyIntelligentContent;
    }

    public YYRedPacketEntity getYyRedPacketEntity() {
        return yyRedPacketEntity;
    }

    public void setYyRedPacketEntity(YYRedPacketEntity yyRedPacketEntity) {
        this.yyRedPacketEntity = yyRedPacketEntity;
    }

    public YYVoipNotifyContent getYyVoipNotifyContent() {
        return yyVoipNotifyContent;
    }

    public void setYyVoipNotifyContent(YYVoipNotifyContent yyVoipNotifyContent) {
        this.yyVoipNotifyContent = yyVoipNotifyContent;
    }

    public YYVoipPubAccountContent getYyVoipPubAccountContent() {
        return yyVoipPubAccountContent;
    }

    public void setYyVoipPubAccountContent(YYVoipPubAccountContent yyVoipPubAccountContent) {
        this.yyVoipPubAccountContent = yyVoipPubAccountContent;
    }

    public YYVoipShareContent getYyVoipShareContent() {
        return yyVoipShareContent;
    }

    public void setYyVoipShareContent(YYVoipShareContent yyVoipShareContent) {
        this.yyVoipShareContent = yyVoipShareContent;
    }

}
