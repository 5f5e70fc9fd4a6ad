package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCRoleConversionPacket {
	private String to;

	private String newOwner;

	public void setTo(String arg0) {
		this.to = arg0;
	}

	public void setNewOwner(String arg0) {
		this.newOwner = arg0;
	}
}
