package com.galnovex.uap.sns.protocol.util;

import java.util.UUID;

/**
 * Packet and message ids: random, 32 hex digits.
 */
public class IDMaker {

	public static String makeId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
