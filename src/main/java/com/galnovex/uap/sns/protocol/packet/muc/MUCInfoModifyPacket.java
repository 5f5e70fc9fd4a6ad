package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCInfoModifyPacket {
	private String naturalLanguageName;

	private String from;

	public void setNaturalLanguageName(String arg0) {
		this.naturalLanguageName = arg0;
	}

	public void setFrom(String arg0) {
		this.from = arg0;
	}
}
