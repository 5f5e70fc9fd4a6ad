package com.galnovex.uap.sns.protocol.packet.message;

public class MessageCarbonPacket {
	private long sessionVersion;

	private int contentType;

	public void setSessionVersion(long arg0) {
		this.sessionVersion = arg0;
	}

	public void setContentType(int arg0) {
		this.contentType = arg0;
	}
}
