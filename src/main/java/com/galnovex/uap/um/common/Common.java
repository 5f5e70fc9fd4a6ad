package com.galnovex.uap.um.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers of the UM runtime.
 */
public class Common {
	private static final AtomicInteger SEQ = new AtomicInteger(1000);

	/** A new id each call, small enough for a request code (16 bits). */
	public static int genericId() {
		return SEQ.getAndIncrement() & 0x7FFF;
	}

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
