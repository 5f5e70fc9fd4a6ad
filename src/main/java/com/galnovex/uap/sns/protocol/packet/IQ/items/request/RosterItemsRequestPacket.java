package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

public class RosterItemsRequestPacket {
}
