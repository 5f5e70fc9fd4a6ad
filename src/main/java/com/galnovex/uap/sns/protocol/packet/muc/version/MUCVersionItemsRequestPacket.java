package com.galnovex.uap.sns.protocol.packet.muc.version;

public class MUCVersionItemsRequestPacket {
	private long ts;

	public void setTs(long arg0) {
		this.ts = arg0;
	}
}
