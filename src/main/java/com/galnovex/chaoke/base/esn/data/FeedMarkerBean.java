package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FeedMarkerBean implements Serializable {

    private boolean isMarker;
    private String feedMarkerText;

    public FeedMarkerBean(boolean isMarker) {
        this.isMarker = isMarker;
    }

    public boolean isIsMarker() {
        return isMarker;
    }

    public void setFeedMarkerText(String feedMarkerText) {
        this.feedMarkerText = feedMarkerText;
    }

    public void setIsMarker(boolean isMarker) {
        this.isMarker = isMarker;
    }
}
