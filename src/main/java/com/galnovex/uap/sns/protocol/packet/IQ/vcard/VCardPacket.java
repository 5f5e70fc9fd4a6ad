package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

public class VCardPacket {
	private String to;

	public void setTo(String arg0) {
		this.to = arg0;
	}

	public static String Type;
}
