package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCDismissPacket {
	private String to;

	public void setTo(String arg0) {
		this.to = arg0;
	}
}
