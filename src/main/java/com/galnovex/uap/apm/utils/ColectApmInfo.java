package com.galnovex.uap.apm.utils;

import android.app.Application;

public class ColectApmInfo {
	public String getApmSetting(Application arg0) {
		return null;
	}
}
