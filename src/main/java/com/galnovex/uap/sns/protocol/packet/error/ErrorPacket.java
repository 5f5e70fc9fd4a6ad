package com.galnovex.uap.sns.protocol.packet.error;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * The server refuses a packet: code and message.
 */
public class ErrorPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
