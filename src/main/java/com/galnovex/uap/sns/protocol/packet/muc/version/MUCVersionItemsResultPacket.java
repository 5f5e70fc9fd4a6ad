package com.galnovex.uap.sns.protocol.packet.muc.version;

public class MUCVersionItemsResultPacket {
	public String getRoomItems() {
		return null;
	}

	public String getRoomNames() {
		return null;
	}

	public String getTs() {
		return null;
	}
}
