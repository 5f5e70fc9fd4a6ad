package com.galnovex.uap.um.dsl.exception;

/**
 * A page description that cannot be turned into a page.
 */
public class TemplateException extends Exception {
	private static final long serialVersionUID = 1L;

	public TemplateException(String message) {
		super(message);
	}

	public TemplateException(Throwable cause) {
		super(cause);
	}

	public TemplateException(String message, Throwable cause) {
		super(message, cause);
	}
}
