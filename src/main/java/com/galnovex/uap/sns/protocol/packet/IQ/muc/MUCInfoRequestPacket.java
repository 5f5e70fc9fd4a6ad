package com.galnovex.uap.sns.protocol.packet.IQ.muc;

public class MUCInfoRequestPacket {
}
