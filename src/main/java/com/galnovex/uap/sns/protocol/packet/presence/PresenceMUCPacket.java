package com.galnovex.uap.sns.protocol.packet.presence;

public class PresenceMUCPacket {
	private String qrId;

	public void setQrId(String arg0) {
		this.qrId = arg0;
	}

	public static String TYPE_AVAILABLE;
}
