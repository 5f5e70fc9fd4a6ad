package com.galnovex.uap.um.util;

import com.galnovex.uap.um.base.UMEventArgs;

public class UMZipUtils {
	public static void upZipFile(UMEventArgs arg0) {
	}
}
