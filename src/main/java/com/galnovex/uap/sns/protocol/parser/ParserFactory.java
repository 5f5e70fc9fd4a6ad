package com.galnovex.uap.sns.protocol.parser;

/**
 * The shared packet decoder.
 */
public class ParserFactory {
	private static final PacketDecoder DEFAULT = new DefaultPacketDecoder();

	public static PacketDecoder getDefaultDecoder() {
		return DEFAULT;
	}
}
