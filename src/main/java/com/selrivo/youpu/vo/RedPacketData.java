/*
 * Serializable summary of a red packet: the total amount as a float, the count and best-luck
 * values as strings, and a list of RedPacketInfo entries.
 */
package com.selrivo.youpu.vo;

import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;

import java.io.Serializable;
import java.util.List;

public class RedPacketData implements Serializable {
    private float packet_amount;
    private String packet_count;
    private String packet_luckBest;
    private List<RedPacketInfo> packet_list;

    public float getPacket_amount() {
        return packet_amount;
    }

    public void setPacket_amount(float packet_amount) {
        this.packet_amount = packet_amount;
    }

    public String getPacket_count() {
        return packet_count;
    }

    public void setPacket_count(String packet_count) {
        this.packet_count = packet_count;
    }

    public String getPacket_luckBest() {
        return packet_luckBest;
    }

    public void setPacket_luckBest(String packet_luckBest) {
        this.packet_luckBest = packet_luckBest;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show in this object;
     * setPacket_list likewise keeps the caller's list.
     */
    public List<RedPacketInfo> getPacket_list() {
        return packet_list;
    }

    public void setPacket_list(List<RedPacketInfo> packet_list) {
        this.packet_list = packet_list;
    }
}
