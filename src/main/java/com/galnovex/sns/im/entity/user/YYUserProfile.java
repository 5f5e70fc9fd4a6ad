package com.galnovex.sns.im.entity.user;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYUserProfile implements Serializable {
    private List<String> groupAssistantItems;
    private long intelligentWordsTime;
    private String intelligentable;
    private List<String> muteItems;
    private int noPushStatus;
    private Profile profile;
    private List<String> stickItems;

    public List<String> getGroupAssistantItems() {
        return groupAssistantItems;
    }

    public void setGroupAssistantItems(List<String> groupAssistantItems) {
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

    public List<String> getMuteItems() {
        return muteItems;
    }

    public void setMuteItems(List<String> muteItems) {
        this.muteItems = muteItems;
    }

    public int getNoPushStatus() {
        return noPushStatus;
    }

    public void setNoPushStatus(int noPushStatus) {
        this.noPushStatus = noPushStatus;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<String> getStickItems() {
        return stickItems;
    }

    public void setStickItems(List<String> stickItems) {
        this.stickItems = stickItems;
    }

    public static class Profile implements java.io.Serializable {
        private String noDisturbBeginTimeHour;
        private String noDisturbBeginTimeMinute;
        private String noDisturbEndTimeHour;
        private String noDisturbEndTimeMinute;
        private String noDisturbSwitch;
        private boolean preview;
        private boolean remind;
        private String silenceModeSwitch;
        private boolean sound;
        private boolean vibration;

        public String getNoDisturbBeginTimeHour() {
            return noDisturbBeginTimeHour;
        }

        public void setNoDisturbBeginTimeHour(String noDisturbBeginTimeHour) {
            this.noDisturbBeginTimeHour = noDisturbBeginTimeHour;
        }

        public String getNoDisturbBeginTimeMinute() {
            return noDisturbBeginTimeMinute;
        }

        public void setNoDisturbBeginTimeMinute(String noDisturbBeginTimeMinute) {
            this.noDisturbBeginTimeMinute = noDisturbBeginTimeMinute;
        }

        public String getNoDisturbEndTimeHour() {
            return noDisturbEndTimeHour;
        }

        public void setNoDisturbEndTimeHour(String noDisturbEndTimeHour) {
            this.noDisturbEndTimeHour = noDisturbEndTimeHour;
        }

        public String getNoDisturbEndTimeMinute() {
            return noDisturbEndTimeMinute;
        }

        public void setNoDisturbEndTimeMinute(String noDisturbEndTimeMinute) {
            this.noDisturbEndTimeMinute = noDisturbEndTimeMinute;
        }

        public String getNoDisturbSwitch() {
            return noDisturbSwitch;
        }

        public void setNoDisturbSwitch(String noDisturbSwitch) {
            this.noDisturbSwitch = noDisturbSwitch;
        }

        public boolean isPreview() {
            return preview;
        }

        public void setPreview(boolean preview) {
            this.preview = preview;
        }

        public boolean isRemind() {
            return remind;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }

        public String getSilenceModeSwitch() {
            return silenceModeSwitch;
        }

        public void setSilenceModeSwitch(String silenceModeSwitch) {
            this.silenceModeSwitch = silenceModeSwitch;
        }

        public boolean isSound() {
            return sound;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public boolean isVibration() {
            return vibration;
        }

        public void setVibration(boolean vibration) {
            this.vibration = vibration;
        }

    }

}
