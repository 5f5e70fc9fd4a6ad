package com.galnovex.uap.sns.protocol.jump.version;

/**
 * A packet that carries the versions the client syncs by.
 */
public interface VersionPacket {
	boolean isReceipts();

	void setReceipts(boolean receipts);

	long getPacketVersion();

	void setPacketVersion(long packetVersion);

	long getSessionVersion();

	void setSessionVersion(long sessionVersion);
}
