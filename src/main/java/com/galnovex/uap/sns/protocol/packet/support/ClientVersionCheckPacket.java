package com.galnovex.uap.sns.protocol.packet.support;

public class ClientVersionCheckPacket {
	private int appType;

	private String version;

	public void setAppType(int arg0) {
		this.appType = arg0;
	}

	public void setVersion(String arg0) {
		this.version = arg0;
	}
}
