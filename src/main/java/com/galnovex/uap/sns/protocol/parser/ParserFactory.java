package com.galnovex.uap.sns.protocol.parser;

public class ParserFactory {
	public static String getDefaultDecoder() {
		return null;
	}
}
