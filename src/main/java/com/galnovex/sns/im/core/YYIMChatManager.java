package com.galnovex.sns.im.core;

public class YYIMChatManager {

    private static YYIMChatManager instance = new YYIMChatManager();

    public static YYIMChatManager getInstance() {
        return instance;
    }

    public YYIMSettings getYmSettings() {
        return YYIMSettings.getInstance();
    }
}
