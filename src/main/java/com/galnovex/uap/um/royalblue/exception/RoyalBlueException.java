package com.galnovex.uap.um.royalblue.exception;

public class RoyalBlueException extends Exception {
	public RoyalBlueException() {
		super();
	}

	public RoyalBlueException(String message) {
		super(message);
	}

	public RoyalBlueException(Throwable cause) {
		super(cause);
	}

	public RoyalBlueException(String message, Throwable cause) {
		super(message, cause);
	}
}
