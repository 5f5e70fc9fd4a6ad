package com.galnovex.uap.sns.protocol.parser.deserialize.deserializer;

/**
 * Reads a packet body (JSON text) into a packet.
 */
public interface Deserializer<T> {
	T deserialize(String body);
}
