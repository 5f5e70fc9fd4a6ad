package com.galnovex.sns.im.entity.chatgroup;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYChatGroupList implements Serializable {
    private List<RoomItemsBean> roomItems;
    private List<String> roomNames;
    private String ts;

    public List<RoomItemsBean> getRoomItems() {
        return roomItems;
    }

    public void setRoomItems(List<RoomItemsBean> roomItems) {
        this.roomItems = roomItems;
    }

    public List<String> getRoomNames() {
        return roomNames;
    }

    public void setRoomNames(List<String> roomNames) {
        this.roomNames = roomNames;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public static class RoomItemsBean implements java.io.Serializable {

    }

}
