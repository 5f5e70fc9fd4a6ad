package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.base.UMEventArgs;

public class UMView {
	public static void gotoPortal(UMEventArgs arg0) {
	}

	public static void open(UMEventArgs arg0) {
	}

	public static void openDialog(UMEventArgs arg0) {
	}
}
