package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Base of the face-to-face group packets.
 */
public abstract class AbstactMUCFacePacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String cipher;
	private OperationType operationType;

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public enum OperationType {
		participation, join, exit
	}
}
