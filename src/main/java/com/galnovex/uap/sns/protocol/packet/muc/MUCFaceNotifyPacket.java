package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCFaceNotifyPacket {
	public String getCipher() {
		return null;
	}

	public String getFrom() {
		return null;
	}

	public String getOperator() {
		return null;
	}

	public String getMembers() {
		return null;
	}

	public String getOperationType() {
		return null;
	}
}
