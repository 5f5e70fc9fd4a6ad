package com.galnovex.uap.um.core;

import android.content.Intent;

public interface OnUMActivityResultListener {
	void onUMActivityResult(UMActivity arg0, int arg1, int arg2, Intent arg3);
}
