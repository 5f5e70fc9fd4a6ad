package com.galnovex.sns.im.entity.user;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYUserProfile implements Serializable {
    private String groupAssistantItems;
    private long intelligentWordsTime;
    private String intelligentable;
    private String muteItems;
    private int noPushStatus;
    private String profile;
    private String stickItems;

    public String getGroupAssistantItems() {
        return groupAssistantItems;
    }

    public void setGroupAssistantItems(String groupAssistantItems) {
        this.groupAssistantItems = groupAssistantItems;
    }

    public long getIntelligentWordsTime() {
        return intelligentWordsTime;
    }

    public void setIntelligentWordsTime(long intelligentWordsTime) {
        this.intelligentWordsTime = intelligentWordsTime;
    }

    public String getIntelligentable() {
        return intelligentable;
    }

    public void setIntelligentable(String intelligentable) {
        this.intelligentable = intelligentable;
    }

    public String getMuteItems() {
        return muteItems;
    }

    public void setMuteItems(String muteItems) {
        this.muteItems = muteItems;
    }

    public int getNoPushStatus() {
        return noPushStatus;
    }

    public void setNoPushStatus(int noPushStatus) {
        this.noPushStatus = noPushStatus;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getStickItems() {
        return stickItems;
    }

    public void setStickItems(String stickItems) {
        this.stickItems = stickItems;
    }

}
