package com.galnovex.uap.um.core;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image display options of the UM runtime: the default image while loading, for an empty uri and
 * on failure; memory and disk cache on.
 */
public class DisplayImageOptionsUnits {
	private static final DisplayImageOptionsUnits INSTANCE = new DisplayImageOptionsUnits();

	public static DisplayImageOptionsUnits getIns() {
		return INSTANCE;
	}

	public DisplayImageOptions displayImageOptions(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
