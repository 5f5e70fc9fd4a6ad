package com.draveto.summer.util;

public class SystemUtils {
	public static String getSystem() {
		return null;
	}
}
