package com.galnovex.uap.apm.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Takes the APM settings of the application (meta-data "apm_colect" and "apm_colect_location",
 * "true"/"false") into the "APM_SETTING" cache that {@link ResourceUtils} reads.
 */
public class ColectApmInfo {

	public void getApmSetting(Application application) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(),
				PackageManager.GET_META_DATA);
		Bundle meta = info.metaData;
		if (meta == null) {
			return;
		}
		CacheDataBase cache = new CacheDataBase(application, ResourceUtils.SETTING_CACHE);
		if (meta.get("apm_colect") != null) {
			cache.keep(ResourceUtils.KEY_COLECT, String.valueOf(meta.get("apm_colect")));
		}
		if (meta.get("apm_colect_location") != null) {
			cache.keep(ResourceUtils.KEY_COLECT_LOCATION, String.valueOf(meta.get("apm_colect_location")));
		}
	}
}
