package com.galnovex.emm.data;

public class BuildConfig {
	public static String DEBUG;
}
