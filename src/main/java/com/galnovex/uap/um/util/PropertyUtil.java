package com.galnovex.uap.um.util;

public class PropertyUtil {
	public static void setFieldValue(UMProgressBar arg0, String arg1, Boolean arg2) {
	}
}
