package com.galnovex.uap.um.util;

public class UMJSONParserUtils {
	public static Object umGetMap(String arg0) {
		return null;
	}
}
