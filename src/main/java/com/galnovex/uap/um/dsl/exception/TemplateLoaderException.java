package com.galnovex.uap.um.dsl.exception;

public class TemplateLoaderException extends Exception {
	public TemplateLoaderException() {
		super();
	}

	public TemplateLoaderException(String message) {
		super(message);
	}

	public TemplateLoaderException(Throwable cause) {
		super(cause);
	}

	public TemplateLoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
