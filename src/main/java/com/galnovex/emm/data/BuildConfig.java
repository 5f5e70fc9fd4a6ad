package com.galnovex.emm.data;

/**
 * Build constants of the EMM data module (a release build).
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.galnovex.emm.data";
	public static final String BUILD_TYPE = "release";
}
