package com.galnovex.uap.um.dsl.exception;

/**
 * A page description that cannot be read.
 */
public class TemplateLoaderException extends TemplateException {
	private static final long serialVersionUID = 1L;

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
