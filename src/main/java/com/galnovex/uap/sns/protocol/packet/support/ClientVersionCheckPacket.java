package com.galnovex.uap.sns.protocol.packet.support;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Tells the server the client type and version.
 */
public class ClientVersionCheckPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private int appType;
	private String version;

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
