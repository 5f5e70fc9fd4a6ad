package com.galnovex.uap.um.service;

public class UMServiceException extends Exception {
	public UMServiceException() {
		super();
	}

	public UMServiceException(String message) {
		super(message);
	}

	public UMServiceException(Throwable cause) {
		super(cause);
	}

	public UMServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
