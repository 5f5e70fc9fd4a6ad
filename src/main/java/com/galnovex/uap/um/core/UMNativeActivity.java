/*
 * onCreate only defers to UMActivity, so all setup comes from the base class, which receives these
 * null names as its inputs.
 */
package com.galnovex.uap.um.core;

import android.os.Bundle;

/**
 * 用于原生的本地Activity的UMActivity，将抽象方法全都直接写成null，便于
 * 开发者直接引用。
 *
 */
public class UMNativeActivity extends UMActivity {

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public String getControllerName() {
		return null;
	}

	@Override
	public String getContextName() {
		return null;
	}

	@Override
	public void onInit(Bundle savedInstanceState) {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
}
