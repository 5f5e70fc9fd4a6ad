package com.galnovex.uap.sns.protocol.util.exception;

public class InvalidJumpPacketException extends Exception {
	public InvalidJumpPacketException() {
		super();
	}

	public InvalidJumpPacketException(String message) {
		super(message);
	}

	public InvalidJumpPacketException(Throwable cause) {
		super(cause);
	}

	public InvalidJumpPacketException(String message, Throwable cause) {
		super(message, cause);
	}
}
