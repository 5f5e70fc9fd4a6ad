package com.galnovex.chaoke.base.esn.data;

import com.galnovex.chaoke.base.esn.vo.BaseFeed;
import com.galnovex.chaoke.base.esn.vo.Files;
import java.util.Map;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedData extends BaseFeed {

    private String key;
    private GPSData signGps;
    private String headLineContent;
    private FeedData SFeed;
    private boolean expanded;
    private String headLineUrl;
    private String headLineTitle;
    private String headLineImage;
    private Map<String,String> atUsers;
    private int resourceId;
    private boolean system;

    public String getKey() {
        return key;
    }

    public GPSData getSignGps() {
        return signGps;
    }

    public String getHeadLineContent() {
        return headLineContent;
    }

    public FeedData getSFeed() {
        return SFeed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getHeadLineUrl() {
        return headLineUrl;
    }

    public String getHeadLineTitle() {
        return headLineTitle;
    }

    public String getHeadLineImage() {
        return headLineImage;
    }

    public Map<String,String> getAtUsers() {
        return atUsers;
    }

    public void setSignGps(GPSData signGps) {
        this.signGps = signGps;
    }

    public void setAtUsers(Map<String,String> atUsers) {
        this.atUsers = atUsers;
    }

    public void setSFeed(FeedData sFeed) {
        this.SFeed = sFeed;
    }

    public void setHeadLineTitle(String headLineTitle) {
        this.headLineTitle = headLineTitle;
    }

    public void setHeadLineContent(String headLineContent) {
        this.headLineContent = headLineContent;
    }

    public void setHeadLineImage(String headLineImage) {
        this.headLineImage = headLineImage;
    }

    public void setHeadLineUrl(String headLineUrl) {
        this.headLineUrl = headLineUrl;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isSystem() {
        return system;
    }
}
