package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

public class MUCMemberItemsRequestPacket {
	public String getId() {
		return null;
	}
}
