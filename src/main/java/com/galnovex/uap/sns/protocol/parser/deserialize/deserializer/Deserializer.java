package com.galnovex.uap.sns.protocol.parser.deserialize.deserializer;

public class Deserializer<T> {
	public Object deserialize(String arg0) {
		return null;
	}
}
