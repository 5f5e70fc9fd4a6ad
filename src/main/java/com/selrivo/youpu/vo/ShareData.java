package com.selrivo.youpu.vo;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One share target of the share panel: its name, its icon and its platform.
 */
public class ShareData {
    private String name;
    private int icon;
    private SHARE_MEDIA media;

    public ShareData(String name, int icon, SHARE_MEDIA media) {
        this.name = name;
        this.icon = icon;
        this.media = media;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }
}
