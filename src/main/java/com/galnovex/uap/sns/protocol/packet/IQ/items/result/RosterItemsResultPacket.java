package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

public class RosterItemsResultPacket {
	public String getFavoritedItems() {
		return null;
	}

	public String getItems() {
		return null;
	}
}
