package com.galnovex.sns.im.entity.message;

import java.io.Serializable;
import java.util.List;

/**
 * Read counts of the user's messages in a group, as the server lists them.
 */
public class YYMucMessageReadStateList implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String packetId;
        private int statRead;
        private int readCount;
        private int occupantCount;

        public String getPacketId() {
            return packetId;
        }

        public void setPacketId(String packetId) {
            this.packetId = packetId;
        }

        public int getStatRead() {
            return statRead;
        }

        public void setStatRead(int statRead) {
            this.statRead = statRead;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getOccupantCount() {
            return occupantCount;
        }

        public void setOccupantCount(int occupantCount) {
            this.occupantCount = occupantCount;
        }
    }
}
