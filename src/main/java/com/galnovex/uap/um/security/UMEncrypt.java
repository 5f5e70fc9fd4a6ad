package com.galnovex.uap.um.security;

/**
 * One protocol encoding of the service data ("tp" of a request or answer).
 */
public abstract class UMEncrypt {
	public abstract String encode(String plain);

	/** The plain text; throws Error when the text is not of this encoding. */
	public abstract String decode(String text);
}
