package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the picture wall: up to four media of one day, with the times of its first and last.
 */
public class PictureWallEntity implements Serializable {

    private final List<YYChatGroupMedias.Media> media;
    private long firstTime;
    private long lastTime;

    public PictureWallEntity(List<YYChatGroupMedias.Media> media) {
        this.media = media;
    }

    public List<YYChatGroupMedias.Media> getMedia() {
        return media;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
