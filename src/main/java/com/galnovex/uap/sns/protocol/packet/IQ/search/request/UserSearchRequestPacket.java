package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

public class UserSearchRequestPacket {
}
