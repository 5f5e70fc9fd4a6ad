package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

public class MUCSearchResultPacket {
	public String getItems() {
		return null;
	}
}
