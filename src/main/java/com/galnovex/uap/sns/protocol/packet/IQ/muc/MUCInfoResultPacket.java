package com.galnovex.uap.sns.protocol.packet.IQ.muc;

public class MUCInfoResultPacket {
	public String getRoomname() {
		return null;
	}

	public String getTag() {
		return null;
	}
}
