package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCMemberExitPacket {
	private String to;

	private String from;

	public void setTo(String arg0) {
		this.to = arg0;
	}

	public void setFrom(String arg0) {
		this.from = arg0;
	}
}
