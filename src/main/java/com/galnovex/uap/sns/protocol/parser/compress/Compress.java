package com.galnovex.uap.sns.protocol.parser.compress;

/**
 * One compression algorithm of packet bodies.
 */
public interface Compress {
	byte[] compress(String body);

	String deCompress(byte[] body);
}
