package com.galnovex.uap.sns.protocol.parser.deserialize;

public class DeserializerManager {
	public static String getInstance() {
		return null;
	}
}
