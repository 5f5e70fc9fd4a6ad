package com.galnovex.uap.sns.protocol.util;

public class IDMaker {
	public static Object makeId() {
		return null;
	}
}
