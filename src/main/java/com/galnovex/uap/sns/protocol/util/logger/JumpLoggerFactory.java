package com.galnovex.uap.sns.protocol.util.logger;

public class JumpLoggerFactory {
	public static String getLogger() {
		return null;
	}
}
