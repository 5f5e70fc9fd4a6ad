package com.galnovex.uap.sns.protocol.packet.support;

public class ClientOnlineCountPacket {
}
