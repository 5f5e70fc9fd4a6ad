package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Tells the sender's chat about a packet: first its new id, then the sent packet.
 */
public interface RPSendPacketCallback {
    void onGenerateRedPacketId(String redPacketId);

    void onSendPacketSuccess(RedPacketInfo redPacketInfo);
}
