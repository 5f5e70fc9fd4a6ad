package com.draveto.summer.core2;

public class CancelledException extends Exception {
	public CancelledException() {
		super();
	}

	public CancelledException(String message) {
		super(message);
	}

	public CancelledException(Throwable cause) {
		super(cause);
	}

	public CancelledException(String message, Throwable cause) {
		super(message, cause);
	}
}
