package com.galnovex.uap.sns.protocol.util.exception;

/**
 * Bytes that are not a jump packet.
 */
public class InvalidJumpPacketException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidJumpPacketException(String message) {
		super(message);
	}
}
