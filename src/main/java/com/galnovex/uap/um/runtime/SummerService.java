package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;

public class SummerService {
	private UMEventArgs statusBarStyle;

	public static void setStatusBarStyle(UMEventArgs arg0) {
	}
}
